/*
 * Wraps one truck position: data.locs gives direction, latitude and longitude as floats.
 */
package com.evrotec.lovebuildingmaterials.data;

public class TruckGPSData extends BaseData {

    public TruckGPS data;

    public class TruckGPS {
        public GPSInfo locs;
    }

    public class GPSInfo {
        public float direct;
        public float latitude;
        public float longitude;
    }
}
