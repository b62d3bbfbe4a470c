/*
 * Holds one UserCouponDetailData in data, which is public yet also exposed through a getter and
 * setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class UserCouponAllData extends BaseData {

    public UserCouponDetailData data;

    public UserCouponDetailData getData() {
        return data;
    }

    public void setData(UserCouponDetailData data) {
        this.data = data;
    }
}
