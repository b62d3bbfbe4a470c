/*
 * Holds an order's detail parsed from JSON: plain fields behind getters, and the goods lines,
 * store, delivery and notice as public fields of small nested classes. Only OrderGoods is
 * Parcelable, so a single goods line can be handed to another screen without the rest of the
 * order. Its Parcel constructor and writeToParcel must handle the same fields in the same order,
 * because a Parcel stores values by position and not by name.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An order's detail (goods/userOrderDetail). status: 1 unpaid, 2 paid, 3 delivering, 4 done.
 * Amounts are the server's strings.
 */
public class OrderInfo {
    private String order_sn;
    private int status;
    private String status_txt;
    private String settlement_type;
    private String add_time;
    private String order_remark;
    private String pay_name;
    private String pay_time;
    private String shipping_name;
    private String expect_shipping_time;
    private String consignee;
    private String mobile;
    private String address;
    /**
     * This amount and the five below it are kept as the server's strings, so they must be parsed
     * before any arithmetic.
     */
    private String goods_amount;
    private String shipping_fee;
    private String order_amount;
    private String bonus;
    private String integral_money;
    private String pay_discount_amount;
    private int is_comment;

    /**
     * Unlike the fields above, these nested parts are public and have no getters; callers read
     * them directly.
     */
    public List<OrderGoods> order_goods;
    public StoreInfo store_info;
    public DeliveryInfo delivery_info;
    public TipsInfo tips_info;

    public String getOrder_sn() {
        return order_sn;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_txt() {
        return status_txt;
    }

    public String getSettlement_type() {
        return settlement_type;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getOrder_remark() {
        return order_remark;
    }

    public String getPay_name() {
        return pay_name;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getShipping_name() {
        return shipping_name;
    }

    public String getExpect_shipping_time() {
        return expect_shipping_time;
    }

    public String getConsignee() {
        return consignee;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAddress() {
        return address;
    }

    public String getGoods_amount() {
        return goods_amount;
    }

    public String getShipping_fee() {
        return shipping_fee;
    }

    public String getOrder_amount() {
        return order_amount;
    }

    public String getBonus() {
        return bonus;
    }

    public String getIntegral_money() {
        return integral_money;
    }

    public String getPay_discount_amount() {
        return pay_discount_amount;
    }

    public int getIs_comment() {
        return is_comment;
    }

    /**
     * One goods line of the order; passed to the after-sale screen as a Parcelable. afs_status is
     * the after-sale state (below -1 no after-sale possible), residue_num what is still to deliver,
     * cancel_num what was cancelled.
     */
    public static class OrderGoods implements Parcelable {
        public String order_goods_id;
        public String goods_id;
        public String goods_name;
        public String goods_thumb;
        public String brand_name;
        public String goods_unit;
        public List<String> goods_attr;
        public double goods_price;
        public int goods_number;
        public int residue_num;
        public int cancel_num;
        public int afs_status;
        public String afs_status_txt;

        /**
         * Reads the fields in exactly the order writeToParcel writes them. If one line moves in
         * either method, every later value shifts: for example, swapping goods_number and
         * residue_num would hand each count to the other field without any error.
         */
        protected OrderGoods(Parcel in) {
            order_goods_id = in.readString();
            goods_id = in.readString();
            goods_name = in.readString();
            goods_thumb = in.readString();
            brand_name = in.readString();
            goods_unit = in.readString();
            // This pairs with writeStringList below, which never writes null, so the receiving
            // side always rebuilds a list here.
            goods_attr = in.createStringArrayList();
            goods_price = in.readDouble();
            goods_number = in.readInt();
            residue_num = in.readInt();
            cancel_num = in.readInt();
            afs_status = in.readInt();
            afs_status_txt = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(order_goods_id);
            dest.writeString(goods_id);
            dest.writeString(goods_name);
            dest.writeString(goods_thumb);
            dest.writeString(brand_name);
            dest.writeString(goods_unit);
            // A null goods_attr is written as an empty list, so the receiving side gets an empty
            // list instead of null.
            dest.writeStringList(goods_attr == null ? new ArrayList<String>() : goods_attr);
            dest.writeDouble(goods_price);
            dest.writeInt(goods_number);
            dest.writeInt(residue_num);
            dest.writeInt(cancel_num);
            dest.writeInt(afs_status);
            // afs_status_txt is the last value written, which matches the last readString in the
            // constructor.
            dest.writeString(afs_status_txt);
        }

        @Override
        public int describeContents() {
            // None of the fields is a file descriptor, so no content flags are reported.
            return 0;
        }

        /**
         * Android finds this static CREATOR field by reflection to rebuild an OrderGoods, and to
         * make arrays of them, when it reads one from a Parcel or an Intent.
         */
        public static final Creator<OrderGoods> CREATOR = new Creator<OrderGoods>() {
            @Override
            public OrderGoods createFromParcel(Parcel in) {
                return new OrderGoods(in);
            }

            @Override
            public OrderGoods[] newArray(int size) {
                return new OrderGoods[size];
            }
        };
    }

    /** The store the order comes from. */
    public static class StoreInfo {
        public String address;
        public String contacts;
        public String contact_mobile;
    }

    /** The truck delivering the order (truck_id 0 while none is assigned). */
    public static class DeliveryInfo {
        public int truck_id;
        public String deliverer;
        public String deliverer_pic;
    }

    /** A notice over the order; params.mobile, where it occurs in full_text, is made callable. */
    public static class TipsInfo {
        public String full_text;
        public TipsParams params;
    }

    /**
     * These are the parameters of a TipsInfo; mobile is the only one.
     */
    public static class TipsParams {
        public String mobile;
    }
}
