/*
 * Holds a single order string, order_str, set and read through plain accessors.
 */
package com.evrotec.lovebuildingmaterials.data;

public class AliOrderData {
    private String order_str;

    public String getOrder_str() {
        return order_str;
    }

    public void setOrder_str(String order_str) {
        this.order_str = order_str;
    }
}
