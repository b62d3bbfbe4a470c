/*
 * Wraps the order detail response and holds its OrderDetailInfo payload behind a getter and
 * setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class OrderDetailData extends BaseData {
    //  data	Object	订单详细
    private OrderDetailInfo data;

    public OrderDetailInfo getData() {
        return data;
    }

    public void setData(OrderDetailInfo data) {
        this.data = data;
    }
}
