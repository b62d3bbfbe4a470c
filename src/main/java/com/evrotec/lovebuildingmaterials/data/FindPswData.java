/*
 * Extends BaseData with a FindPswDetailData payload reached through getData and setData.
 */
package com.evrotec.lovebuildingmaterials.data;

public class FindPswData extends BaseData {

    private FindPswDetailData data;

    public FindPswDetailData getData() {
        return data;
    }

    public void setData(FindPswDetailData data) {
        this.data = data;
    }
}
