/*
 * Response wrapper that extends BaseData and carries one AddShopCarDetailData payload through its
 * data accessors.
 */
package com.evrotec.lovebuildingmaterials.data;

public class AddShopCarData extends BaseData {
    private AddShopCarDetailData data;

    public AddShopCarDetailData getData() {
        return data;
    }

    public void setData(AddShopCarDetailData data) {
        this.data = data;
    }
}
