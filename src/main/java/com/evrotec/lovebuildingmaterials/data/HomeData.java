/*
 * Extends BaseData with a HomeDetailData payload reached through getData and setData.
 */
package com.evrotec.lovebuildingmaterials.data;

public class HomeData  extends BaseData{
    private HomeDetailData data;

    public HomeDetailData getData() {
        return data;
    }

    public void setData(HomeDetailData data) {
        this.data = data;
    }
}
