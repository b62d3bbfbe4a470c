/*
 * Payload holding one UserAddressData under address_info, exposed through a plain getter and
 * setter pair.
 */
package com.evrotec.lovebuildingmaterials.data;

public class AddressAddDetailData {
    private UserAddressData address_info;

    public UserAddressData getAddress_info() {
        return address_info;
    }

    public void setAddress_info(UserAddressData address_info) {
        this.address_info = address_info;
    }
}
