/*
 * Holds a page of orders, an order count and the cancel reason strings, each private behind a
 * getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;
import java.util.List;

public class OrderListDetailData {
    /*
    * data	Object	订单列表详细
            order_list	Array	订单列表(如order_list数组是空的，则表示没数据)
            order_count	Int	订单条数
            cancel_order_reason	Array	取消订单的原因*/
    private ArrayList<OrderBean> order_list;
    private int order_count;
    private List<String> cancel_order_reason;

    public List<String> getCancel_order_reason() {
        return cancel_order_reason;
    }

    public void setCancel_order_reason(List<String> cancel_order_reason) {
        this.cancel_order_reason = cancel_order_reason;
    }

    public int getOrder_count() {
        return order_count;
    }

    public void setOrder_count(int order_count) {
        this.order_count = order_count;
    }

    public ArrayList<OrderBean> getOrder_list() {
        return order_list;
    }

    public void setOrder_list(ArrayList<OrderBean> order_list) {
        this.order_list = order_list;
    }
}
