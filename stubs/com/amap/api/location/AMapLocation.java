// Stand-in for the AMap location SDK (a device): a fix as AMapLocationClient builds it from its setting.
package com.amap.api.location;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

public class AMapLocation extends Location {
    private int errorCode = 0;
    private String errorInfo = "success";
    private String locationDetail = "";
    private String province = "", city = "", district = "", adCode = "", address = "", poiName = "";

    public AMapLocation(String provider) {
        super(provider);
    }

    /** "lat,lng,city,address[,province,district,adcode]"; an unreadable setting gives an error fix. */
    static AMapLocation fromSetting(String setting) {
        AMapLocation location = new AMapLocation("lbs");
        location.setTime(System.currentTimeMillis());
        String[] parts = setting.split(",", -1);
        try {
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.city = parts.length > 2 ? parts[2].trim() : "";
            location.address = parts.length > 3 ? parts[3].trim() : "";
            location.province = parts.length > 4 ? parts[4].trim() : "";
            location.district = parts.length > 5 ? parts[5].trim() : "";
            location.adCode = parts.length > 6 ? parts[6].trim() : "";
            // The POI name is a copy of the address in this stub, while the SDK reports the point
            // of interest separately from the street address.
            location.poiName = location.address;
        } catch (RuntimeException e) {
            location.errorCode = 1; // the SDK's code for an invalid parameter
            location.errorInfo = "unreadable " + AMapLocationClient.SETTING + ": " + setting;
            location.locationDetail = location.errorInfo;
        }
        return location;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddress() {
        return address;
    }

    public String getPoiName() {
        return poiName;
    }

    /** The fix as JSON, with the keys the SDK's toStr() writes. */
    public String toStr() {
        JSONObject json = new JSONObject();
        try {
            json.put("province", province).put("city", city).put("district", district).put("adcode", adCode)
                    .put("address", address).put("poiname", poiName).put("lat", getLatitude()).put("lon", getLongitude())
                    .put("provider", getProvider()).put("time", getTime()).put("errorCode", errorCode)
                    .put("errorInfo", errorInfo).put("locationDetail", locationDetail);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
