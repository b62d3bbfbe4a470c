/*
 * Wraps four int order counts in data, one per order status.
 */
package com.evrotec.lovebuildingmaterials.data;

public class UserOrderNumData extends BaseData {
    public UserOrderNum data;

    public class UserOrderNum {
        public int unpay_order_num;//待付款
        public int unshipping_order_num;//运输中
        public int unconfirm_order_num;//待确认
        public int unevaluate_order_num;//待评价
    }
}
