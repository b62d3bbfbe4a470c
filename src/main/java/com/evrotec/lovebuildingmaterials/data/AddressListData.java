/*
 * Response wrapper extending BaseData that carries an AddressListDetailData payload in its single
 * data field.
 */
package com.evrotec.lovebuildingmaterials.data;

public class AddressListData extends BaseData {

    private AddressListDetailData data;

    public AddressListDetailData getData() {
        return data;
    }

    public void setData(AddressListDetailData data) {
        this.data = data;
    }
}
