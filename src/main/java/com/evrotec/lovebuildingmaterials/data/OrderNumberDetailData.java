package com.evrotec.lovebuildingmaterials.data;

/**
 * goods/createorder data: the new order, and is_pay 1 when nothing is left to pay (then
 * order_amount is what was paid).
 */
public class OrderNumberDetailData {
    private String order_id;
    private int is_pay;
    private String order_amount;

    public String getOrder_id() {
        return order_id;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public String getOrder_amount() {
        return order_amount;
    }
}
