/*
 * Holds one ShopcartListDetailData in a private data field, reached only through its getter and
 * setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class ShopcartListData extends BaseData {

    private ShopcartListDetailData data;

    public ShopcartListDetailData getData() {
        return data;
    }

    public void setData(ShopcartListDetailData data) {
        this.data = data;
    }
}
