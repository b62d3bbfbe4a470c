/*
 * Wraps a single WXPayDetailData payload behind a getter and setter on top of BaseData.
 */
package com.evrotec.lovebuildingmaterials.data;

public class WXPayData extends BaseData {

    private WXPayDetailData data;

    public WXPayDetailData getData() {
        return data;
    }

    public void setData(WXPayDetailData data) {
        this.data = data;
    }

}
