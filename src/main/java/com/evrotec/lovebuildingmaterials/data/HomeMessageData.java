/*
 * Extends BaseData with a HomeMessageInnerData payload exposed through getData and setData.
 */
package com.evrotec.lovebuildingmaterials.data;

public class HomeMessageData extends BaseData {
    private HomeMessageInnerData data;

    public HomeMessageInnerData getData() {
        return data;
    }

    public void setData(HomeMessageInnerData data) {
        this.data = data;
    }
}
