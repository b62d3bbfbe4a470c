/*
 * Holds one RegionDetailData in a private data field, reached through its getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class RegionAllData extends BaseData {
    private RegionDetailData data;

    public RegionDetailData getData() {
        return data;
    }

    public void setData(RegionDetailData data) {
        this.data = data;
    }
}
