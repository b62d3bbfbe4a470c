/*
 * Describes what can be paid and how: the orders in scope, the total amount, the list of payment
 * methods and a separate xyyj pay block. Fields are public, and only some also have accessors.
 * getFormatOrder_amount turns the raw total into display markup.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class PayMethodDetailData {
    public XyyjPayInfo xyyj_pay_info;
    public ArrayList<PayOrderInfo> order_list;
    public String order_id;
    public String order_amount;
    public ArrayList<PaymentData> payment_list;
    public String cash_tips; // 现金支付价格标签

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    /**
     * Puts a total label in front of a red font tag holding a yen sign, a space and the amount,
     * e.g. 99.00 gives 合计：<font color='#e53f42'>¥ 99.00</font>.
     */
    public String getFormatOrder_amount() {
        StringBuffer sb = new StringBuffer();
        sb.append("合计：");
        sb.append("<font color='").append("#e53f42").append("'>").append("\u00A5 ").append(order_amount).append("</font>");
        return sb.toString();
    }

    public void setOrder_amount(String order_amount) {
        this.order_amount = order_amount;
    }

    public ArrayList<PaymentData> getPayment_list() {
        return payment_list;
    }

    public void setPayment_list(ArrayList<PaymentData> payment_list) {
        this.payment_list = payment_list;
    }

    /**
     * One entry per order; its amounts stay strings, so any arithmetic needs them parsed first.
     */
    public static class PayOrderInfo {
        public String support_credit; // 订单支持现金支付
        public String cash_pay_discount_amount; // 现金支付价格
        public String order_amount; // 偿还金额
        public String order_id;
        public String order_sn;
    }

    public static class XyyjPayInfo {
        public boolean enabled;
        public String pay_id;
        public String pay_name;
        public String pay_tips;
        public String balance; // 账户余额
        public String settlement; // 结算方式
    }
}
