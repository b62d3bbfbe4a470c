/*
 * Holds one product's detail fields and builds its price labels. Each price formatter reads a raw
 * price string and, when goods_base_info reports a non-empty measure unit, appends "/unit", so
 * goods_base_info must be set before any formatter runs. Labels come in three forms: plain text,
 * text whose ¥ and price sit inside a font colour tag, or a SpannableString with enlarged digits.
 * The class and its AttrImg type are both Serializable.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailInfo implements Serializable {
    public ArrayList<GoodsShowAttr> goods_show_attr;
    public String goods_market_price;
    public String goods_store_counts;
    public String goods_shop_price;
    public GoodsBaseInfo goods_base_info;
    public ArrayList<GoodsPictureList> goods_picture_list;
    public ArrayList<GoodsAttrList> goods_attr_list;
    public HashMap<String, AttrImg> goods_attr_picture_list;
    public String goods_finance_price;

    public ArrayList<GoodsShowAttr> getGoods_show_attr() {
        return goods_show_attr;
    }

    public void setGoods_show_attr(ArrayList<GoodsShowAttr> goods_show_attr) {
        this.goods_show_attr = goods_show_attr;
    }

    public String getGoods_market_price() {
        return goods_market_price;
    }

    public String getFormatGoods_market_price() {
        // A null or empty price returns "", so the unit never shows alone; e.g. "12.5" with unit
        // "m" gives "¥ 12.5/m", and with an empty unit gives "¥ 12.5".
        if (TextUtils.isEmpty(goods_market_price)) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("¥ ");
            sb.append(goods_market_price);
            if (!TextUtils.isEmpty(goods_base_info.getMeasure_unit())) {
                sb.append("/").append(goods_base_info.getMeasure_unit());
            }
            return sb.toString();
        }
    }


    /**
     * There is no empty check here, so a null finance price is appended as the text "null". The
     * tag closes before the unit, so only "¥ price" takes the colour #e53f42, e.g. "<font
     * color='#e53f42'>¥ 8</font>/m".
     */
    public String getGoods_finance_price() {
        StringBuffer sb = new StringBuffer();
        sb.append("<font color='#e53f42'>¥ ");
        sb.append(goods_finance_price).append("</font>");
        if (!TextUtils.isEmpty(goods_base_info.getMeasure_unit())) {
            sb.append("/").append(goods_base_info.getMeasure_unit());
        }
        return sb.toString();
    }


    public void setGoods_market_price(String goods_market_price) {
        this.goods_market_price = goods_market_price;
    }

    public String getGoods_store_counts() {
        return goods_store_counts;
    }

    public void setGoods_store_counts(String goods_store_counts) {
        this.goods_store_counts = goods_store_counts;
    }

    /**
     * Returns the formatted label, not the raw field: "" when the price is empty, otherwise "¥
     * price" plus any "/unit". Read the public field for the bare value.
     */
    public String getGoods_shop_price() {
        if (TextUtils.isEmpty(goods_shop_price)) {
            return "";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append("¥ ").append(goods_shop_price);
            if (!TextUtils.isEmpty(goods_base_info.getMeasure_unit())) {
                sb.append("/").append(goods_base_info.getMeasure_unit());
            }
            return sb.toString();
        }
    }


    /**
     * goods_shop_price must be non-null, because its length sets where the span ends.
     */
    public SpannableString getFormatActivity_price() {
        StringBuffer sb = new StringBuffer();
        sb.append("¥ ").append(goods_shop_price);
        if (!TextUtils.isEmpty(goods_base_info.getMeasure_unit())) {
            sb.append("/").append(goods_base_info.getMeasure_unit());
        }
        // The span starts at index 2, just past the two-character "¥ " prefix, and covers the
        // price length at 20 dip, since the second argument is true. For example, "99" with unit
        // "m" gives "¥ 99/m" with indices 2 to 4 enlarged. INCLUSIVE_EXCLUSIVE means text inserted
        // at the span's start takes the size, but text added at its end does not.
        SpannableString spannableString = new SpannableString(sb);
        // enlarge the price digits after the "¥ " prefix
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 2, 2 + goods_shop_price.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    /**
     * Same layout as the finance label but for the shop price, again with no empty check.
     */
    public String getFormatGoods_shop_price() {
        StringBuffer sb = new StringBuffer();
        sb.append("<font color='#e53f42'>¥ ");
        sb.append(goods_shop_price).append("</font>");
        if (!TextUtils.isEmpty(goods_base_info.getMeasure_unit())) {
            sb.append("/").append(goods_base_info.getMeasure_unit());
        }
        return sb.toString();
    }


    public void setGoods_shop_price(String goods_shop_price) {
        this.goods_shop_price = goods_shop_price;
    }

    public GoodsBaseInfo getGoods_base_info() {
        return goods_base_info;
    }

    public void setGoods_base_info(GoodsBaseInfo goods_base_info) {
        this.goods_base_info = goods_base_info;
    }

    public ArrayList<GoodsPictureList> getGoods_picture_list() {
        return goods_picture_list;
    }

    public void setGoods_picture_list(ArrayList<GoodsPictureList> goods_picture_list) {
        this.goods_picture_list = goods_picture_list;
    }

    public ArrayList<GoodsAttrList> getGoods_attr_list() {
        return goods_attr_list;
    }

    public void setGoods_attr_list(ArrayList<GoodsAttrList> goods_attr_list) {
        this.goods_attr_list = goods_attr_list;
    }

    /**
     * Inner class: each instance refers to its enclosing ProductDetailInfo, so serializing an
     * AttrImg writes that object too.
     */
    public class AttrImg implements Serializable{
        public String img_original;
        public String img_url;
        public String thumb_url;
        public String goods_attr_id;
    }
}
