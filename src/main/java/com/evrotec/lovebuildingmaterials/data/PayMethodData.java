/*
 * Wraps the pay method response and exposes its PayMethodDetailData payload through a getter and
 * setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class PayMethodData extends BaseData {

    private PayMethodDetailData data;

    public PayMethodDetailData getData() {
        return data;
    }

    public void setData(PayMethodDetailData data) {
        this.data = data;
    }
}
