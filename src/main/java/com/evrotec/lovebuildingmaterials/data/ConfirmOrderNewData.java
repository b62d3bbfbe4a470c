/*
 * Newer order-confirmation response: data holds cart goods as ShopCartData.GoodsBean entries with
 * numeric totals, plus pay points, credit tips, discount, delivery, settlement types and
 * recommended stores. Every nested type is Serializable; PayTypeBean and StorMoneyBean are static,
 * while the others are inner classes that carry a reference to the enclosing response.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.List;

public class ConfirmOrderNewData extends BaseData implements Serializable {
    public ConfirmOrderNewDetailData data;


    public class ConfirmOrderNewDetailData implements Serializable {
        public List<ShopCartData.GoodsBean> goods_list;

        public ConfirmOrderNewData.PointsInfo pay_points_info;
        public ConfirmOrderNewData.CreditSccountInfo credit_account_tips_info;
        public ConfirmOrderNewData.DiscountInfo discount_info;

        public String discount_unit_price;

        /**
         * Numeric here, unlike the string totals in ConfirmOrderDetailData; unset values default
         * to zero.
         */
        public double goods_price;
        public int goods_count;
        public String goods_weight;

        public List<Distribution> distribution;
        private String shipping_discount;
        public String coupon_count;

        public List<CouponInfo> coupon_list;

        public String user_pay_points;

        public List<String> message_tag;


        public ConfirmOrderNewData.DeliverGoodsInfo deliver_goods_info;

        /**
         * Each entry pairs a settlement_type code with name, tips, amount and discount_amount.
         */
        public List<PayTypeBean> settlement_type_list;

        public List<RecommendStore> recommend_store_list;
    }

    public static class PayTypeBean implements Serializable {
        public String name;
        public int settlement_type;
        public String tips;
        public double amount;
        public double discount_amount;
    }

    public class RecommendStore implements Serializable {
        /**
         * An int flag rather than a boolean.
         */
        public int is_selected;
        public String store_id;
        public String store_name;
        public String store_address;
        public int zhuanche_money;
        /**
         * Per-distribution amounts, each money value kept as a string beside its distribution_id.
         */
        public List<ConfirmOrderNewData.StorMoneyBean> money_list;
    }


    public class DiscountInfo implements Serializable {
        public String tips;
        public double cash_discount_amount;
        public double finance_discount_amount;
    }

    public class DeliverGoodsInfo implements Serializable {
        public String title;
        public String default_val;
    }

    public class PointsInfo implements Serializable {
        public String describe;
        public int begin_points;
        public int min_unit;
        public int exchange_ratio;
        public int pay_points;
        public List<PointDescInfo> pay_points_desc;
    }

    public class PointDescInfo implements Serializable {
        public String title;
        public String[] options;

        /**
         * Ends every option with a newline: {"a","b"} gives a, newline, b, newline; an empty array
         * gives an empty string and a null array throws NullPointerException.
         */
        public String getOptions(){
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i<options.length;i++){
                sb.append(options[i]+"\n");
            }
            return sb.toString();
        }
    }

    public class CreditSccountInfo implements Serializable {
        public int is_show;
        public String message;
        public String manage_mobile_phone;
    }

    public static class StorMoneyBean implements Serializable {
        public String distribution_id;
        public String money;
    }
}
