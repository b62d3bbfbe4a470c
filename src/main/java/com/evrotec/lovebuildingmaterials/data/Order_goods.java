/*
 * Holds one goods line of an order-list entry, parsed from JSON and read through getters only;
 * goods_attr carries the chosen spec values as plain strings, and unlike OrderInfo.OrderGoods this
 * class is not Parcelable.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

/**
 * One goods line of an order in the order list (OrderBean.order_goods).
 */
public class Order_goods {
    private String goods_name;
    private String goods_thumb;
    private List<String> goods_attr;
    private double goods_price;
    private int goods_number;

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public List<String> getGoods_attr() {
        return goods_attr;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public int getGoods_number() {
        return goods_number;
    }
}
