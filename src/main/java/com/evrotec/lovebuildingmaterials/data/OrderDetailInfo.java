/*
 * Holds an order's basic information next to a list of cancel reason strings, which is public and
 * has no accessors.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class OrderDetailInfo {
    // order_info	Object		订单基本信息
    private OrderInfo order_info;
    public List<String> cancel_order_reason;

    public OrderInfo getOrder_info() {
        return order_info;
    }

    public void setOrder_info(OrderInfo order_info) {
        this.order_info = order_info;
    }
}
