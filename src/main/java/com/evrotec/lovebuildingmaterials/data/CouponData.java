/*
 * Response wrapper whose data pairs a coupon count with a CouponInfo list.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class CouponData extends BaseData {
    public CouponDetailData data;

    public class CouponDetailData{
        public int coupon_count;
        public List<CouponInfo> coupon_list;
    }
}
