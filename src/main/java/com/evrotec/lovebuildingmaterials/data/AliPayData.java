/*
 * Response wrapper extending BaseData that carries one AliOrderData payload in data.
 */
package com.evrotec.lovebuildingmaterials.data;

public class AliPayData extends BaseData {
    private AliOrderData data;

    public AliOrderData getData() {
        return data;
    }

    public void setData(AliOrderData data) {
        this.data = data;
    }
}
