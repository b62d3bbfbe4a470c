/*
 * Serializable response wrapper holding a ConfirmOrderDetailData payload in a private field with
 * getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

public class ConfirmOrderData extends BaseData implements Serializable{

    private ConfirmOrderDetailData data;

    public ConfirmOrderDetailData getData() {
        return data;
    }

    public void setData(ConfirmOrderDetailData data) {
        this.data = data;
    }
}
