/*
 * Payload for an address list: a count and a list of UserAddressData entries, each set on its own.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class AddressListDetailData {
    /**
     * Set independently of user_address_list; the class never derives it from the list size.
     */
    private int user_address_count;
    private ArrayList<UserAddressData> user_address_list;

    public int getUser_address_count() {
        return user_address_count;
    }

    public void setUser_address_count(int user_address_count) {
        this.user_address_count = user_address_count;
    }

    public ArrayList<UserAddressData> getUser_address_list() {
        return user_address_list;
    }

    /**
     * Stores the caller's list reference as given; the field stays null until this is called.
     */
    public void setUser_address_list(ArrayList<UserAddressData> user_address_list) {
        this.user_address_list = user_address_list;
    }
}
