package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

/**
 * A coupon (group) of the user or of an order confirmation; coupon_num counts identical coupons.
 * Serializable because ConfirmOrderDetailData holds a list of them.
 */
public class CouponInfo implements Serializable {
    private String coupon_id;
    private String coupon_name;
    private String coupon_type_desc;
    private String discount_amount;
    private String min_goods_amount;
    private String validity_date;
    private String validity_date_desc;
    private int coupon_num;

    public String getCoupon_id() {
        return coupon_id;
    }

    public String getCoupon_name() {
        return coupon_name;
    }

    public String getCoupon_type_desc() {
        return coupon_type_desc;
    }

    public String getDiscount_amount() {
        return discount_amount;
    }

    public String getMin_goods_amount() {
        return min_goods_amount;
    }

    public String getValidity_date() {
        return validity_date;
    }

    public String getValidity_date_desc() {
        return validity_date_desc;
    }

    public int getCoupon_num() {
        return coupon_num;
    }
}
