/*
 * Response wrapper extending BaseData whose data field holds the AddressAddDetailData payload,
 * read and written through accessors.
 */
package com.evrotec.lovebuildingmaterials.data;

public class AddressAddData extends BaseData{
    private AddressAddDetailData data;

    public AddressAddDetailData getData() {
        return data;
    }

    public void setData(AddressAddDetailData data) {
        this.data = data;
    }
}
