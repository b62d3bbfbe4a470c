/*
 * Wraps a response whose payload is an OrderNumberDetailData, reached through a getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class OrderNumberData extends BaseData {

    private OrderNumberDetailData data;

    public OrderNumberDetailData getData() {
        return data;
    }

    public void setData(OrderNumberDetailData data) {
        this.data = data;
    }
}
