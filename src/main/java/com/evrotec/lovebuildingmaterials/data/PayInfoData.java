/*
 * Collects the payment reply as flat fields: several URLs and tokens, a group payment ID, and two
 * int flags that default to 0 when not assigned.
 */
package com.evrotec.lovebuildingmaterials.data;

/**
 * 分订单支付的接口
 */
public class PayInfoData extends BaseData {
    public PayInfo data;

    public class PayInfo {
        public String pay_url;
        public String url;
        public String tn;
        public String login_url;
        public String token_id;
        public String transaction_no;
        public String payment_url;
        public String pay_group_id; // 全额支付的支付ID
        public int is_confirm;
        public int pay_status; //  0是支付失败,1是支付成功
        public String payinfo; // 给微信的传支付的信息
    }
}
