/*
 * Response wrapper whose data field, both public and accessor-backed, holds a CategoryDetailData
 * payload.
 */
package com.evrotec.lovebuildingmaterials.data;

public class CategoryTotalData extends BaseData {
    public CategoryDetailData data;

    public CategoryDetailData getData() {
        return data;
    }

    public void setData(CategoryDetailData data) {
        this.data = data;
    }
}
