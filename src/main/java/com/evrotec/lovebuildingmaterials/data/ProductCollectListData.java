/*
 * Wraps the favourites response; data is public and can also be reached through its getter and
 * setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class ProductCollectListData extends BaseData {

    public ProductCollectListDetailData data;

    public ProductCollectListDetailData getData() {
        return data;
    }

    public void setData(ProductCollectListDetailData data) {
        this.data = data;
    }
}
