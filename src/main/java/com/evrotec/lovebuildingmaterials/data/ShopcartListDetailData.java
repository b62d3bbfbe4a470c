/*
 * Holds the cart's total count and its list of CartProduct entries behind plain accessors. The
 * count is stored apart from the list, and the getter returns the stored list itself, so callers
 * that modify it change this object.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class ShopcartListDetailData {

    private int cart_count;// 购物车商品总数量
    private ArrayList<CartProduct> cart_list;//商城列表

    public int getCart_count() {
        return cart_count;
    }

    public void setCart_count(int cart_count) {
        this.cart_count = cart_count;
    }

    public ArrayList<CartProduct> getCart_list() {
        return cart_list;
    }

    public void setCart_list(ArrayList<CartProduct> cart_list) {
        this.cart_list = cart_list;
    }
}
