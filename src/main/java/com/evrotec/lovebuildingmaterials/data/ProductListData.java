/*
 * Holds one ProductListDetailData in data, exposed through a plain getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class ProductListData extends BaseData {

    public ProductListDetailData data;

    public ProductListDetailData getData() {
        return data;
    }

    public void setData(ProductListDetailData data) {
        this.data = data;
    }
}
