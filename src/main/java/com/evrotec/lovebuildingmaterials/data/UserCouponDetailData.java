/*
 * Holds the user's pay points, the coupon count and the coupon list. coupon_list is public and
 * also has accessors, while the other two fields are private. coupon_count is stored separately,
 * so nothing here keeps it equal to the list size.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class UserCouponDetailData {

    private String user_pay_points;
    private int coupon_count;//优惠券数量
    public ArrayList<CouponInfo> coupon_list;//优惠券列表
    public String getUser_pay_points() {
        return user_pay_points;
    }

    public void setUser_pay_points(String user_pay_points) {
        this.user_pay_points = user_pay_points;
    }

    public int getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    public ArrayList<CouponInfo> getCoupon_list() {
        return coupon_list;
    }

    public void setCoupon_list(ArrayList<CouponInfo> coupon_list) {
        this.coupon_list = coupon_list;
    }
}
