/*
 * Holds one order row parsed from the server's JSON, read through getters only; order_goods holds
 * the goods lines listed under the order.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

/**
 * One order of the order list (goods/userOrderList). status: 1 unpaid, 2 paid, 3 delivering,
 * 4 done.
 */
public class OrderBean {
    private String order_id;
    private String order_sn;
    private int status;
    private String status_txt;
    /**
     * This is a double here, while OrderInfo keeps the same amount as a string.
     */
    private double order_amount;
    private int is_comment;
    private List<Order_goods> order_goods;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_txt() {
        return status_txt;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public List<Order_goods> getOrder_goods() {
        return order_goods;
    }
}
