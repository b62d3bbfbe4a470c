/*
 * Order-confirmation payload: the goods to buy, price, count and weight totals, delivery options,
 * shipping discount, coupons, pay points, message tags and group-purchase ids. Most fields are
 * private with accessors, but pay_points_info and credit_account_tips_info are public fields of
 * the nested PointsInfo and CreditSccountInfo types. This class and its nested types implement
 * Serializable; the nested types are non-static inner classes, so serializing one also writes its
 * enclosing instance.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfirmOrderDetailData implements Serializable {
    private ArrayList<OrderProductData> goods_list;

    /**
     * Public field read directly, with no accessor; null until filled.
     */
    public ConfirmOrderDetailData.PointsInfo pay_points_info;
    /**
     * Also a public field without accessors; null until filled.
     */
    public ConfirmOrderDetailData.CreditSccountInfo credit_account_tips_info;
    private String discount_unit_price;

    /**
     * Totals are strings, so arithmetic on them requires parsing first.
     */
    private String goods_price;
    private String goods_count;
    private String goods_weight;

    private ArrayList<Distribution> distribution;
    private String shipping_discount;
    /**
     * Kept separately from coupon_list; nothing here ties it to the list size.
     */
    private String coupon_count;

    private ArrayList<CouponInfo> coupon_list;

    /**
     * Stored as a string, while the point figures in PointsInfo are ints.
     */
    private String user_pay_points;

    private ArrayList<String> message_tag;

    /**
     * Both group ids are null until their setters run.
     */
    private String group_purchase_id;
    private String group_team_id;

    public String getDiscount_unit_price() {
        return discount_unit_price;
    }

    public void setDiscount_unit_price(String discount_unit_price) {
        this.discount_unit_price = discount_unit_price;
    }

    /**
     * Returns the stored list reference, so changes made through it affect this object.
     */
    public ArrayList<OrderProductData> getGoods_list() {
        return goods_list;
    }

    public String getGroup_purchase_id() {
        return group_purchase_id;
    }

    public void setGroup_purchase_id(String group_purchase_id) {
        this.group_purchase_id = group_purchase_id;
    }

    public String getGroup_team_id() {
        return group_team_id;
    }

    public void setGroup_team_id(String group_team_id) {
        this.group_team_id = group_team_id;
    }

    public void setGoods_list(ArrayList<OrderProductData> goods_list) {
        this.goods_list = goods_list;
    }


    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_count() {
        return goods_count;
    }

    public void setGoods_count(String goods_count) {
        this.goods_count = goods_count;
    }

    public String getGoods_weight() {
        return goods_weight;
    }

    public void setGoods_weight(String goods_weight) {
        this.goods_weight = goods_weight;
    }

    public ArrayList<Distribution> getDistribution() {
        return distribution;
    }

    public void setDistribution(ArrayList<Distribution> distribution) {
        this.distribution = distribution;
    }

    public String getShipping_discount() {
        return shipping_discount;
    }

    public void setShipping_discount(String shipping_discount) {
        this.shipping_discount = shipping_discount;
    }

    public String getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(String coupon_count) {
        this.coupon_count = coupon_count;
    }

    public ArrayList<CouponInfo> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(ArrayList<CouponInfo> coupon_list) {
        this.coupon_list = coupon_list;
    }

    public String getUser_pay_points() {
        return user_pay_points;
    }

    public void setUser_pay_points(String user_pay_points) {
        this.user_pay_points = user_pay_points;
    }

    public ArrayList<String> getMessage_tag() {
        return message_tag;
    }

    public void setMessage_tag(ArrayList<String> message_tag) {
        this.message_tag = message_tag;
    }

    /**
     * Non-static inner class; its int fields stay zero when never assigned.
     */
    public class PointsInfo implements Serializable {
        public String describe;
        public int begin_points;
        public int min_unit;
        public int exchange_ratio;
        public int pay_points;
    }

    /**
     * is_show is an int flag rather than a boolean; the string fields stay null until set.
     */
    public class CreditSccountInfo implements Serializable {
        public int is_show;
        public String message;
        public String manage_mobile_phone;
    }
}
