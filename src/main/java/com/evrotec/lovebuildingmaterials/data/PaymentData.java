/*
 * Describes one payment method: an image, a numeric id, a name, tips, a description, and offline
 * instructions grouped as a list of lists. Everything goes through getters and setters except
 * offline_open_flag, a public field that is not among the server values listed in the class's own
 * comment.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class PaymentData {

    private String pay_img;
    private int pay_id;
    private String pay_name;
    private String pay_tips;// 訂單分訂單支付的标签
    private String pay_describe;
    public boolean offline_open_flag; // 标记是否的往下展开
    /*
    * pay_id 支付id
pay_name 支付名字
pay_describe 支付描述
pay_describe_offline 线下支付描述 type 0 是图片 1是字*/
    private ArrayList<ArrayList<PayDescribeOffline>> pay_describe_offline;

    public ArrayList<ArrayList<PayDescribeOffline>> getPay_describe_offline() {
        return pay_describe_offline;
    }

    public void setPay_describe_offline(ArrayList<ArrayList<PayDescribeOffline>> pay_describe_offline) {
        this.pay_describe_offline = pay_describe_offline;
    }

    public String getPay_img() {
        return pay_img;
    }

    public void setPay_img(String pay_img) {
        this.pay_img = pay_img;
    }

    public int getPay_id() {
        return pay_id;
    }

    public void setPay_id(int pay_id) {
        this.pay_id = pay_id;
    }

    public String getPay_name() {
        return pay_name;
    }

    public void setPay_name(String pay_name) {
        this.pay_name = pay_name;
    }

    public String getPay_tips() {
        return pay_tips;
    }

    public void setPay_tips(String pay_tips) {
        this.pay_tips = pay_tips;
    }

    public String getPay_describe() {
        return pay_describe;
    }

    public void setPay_describe(String pay_describe) {
        this.pay_describe = pay_describe;
    }
}
