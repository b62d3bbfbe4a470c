/*
 * Serializable goods detail record, mostly string fields, plus a CustomVal object, a long
 * promote_surplus_second and integer credit and promotion flags. Three formatting methods build
 * price text from shop_price or market_price. Each adds a slash and measure_unit when that unit is
 * not blank. goods_unit has accessors but none of these methods reads it.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.TextUtils;

import java.io.Serializable;

public class GoodsBaseInfo implements Serializable {
    public String is_customized;
    /**
     * Exposed only through getCustom_val; there is no setter.
     */
    public CustomVal custom_val;
    public long promote_surplus_second;
    public String is_user_collected;
    public String sale_icon;
    public String goods_sn;
    public String goods_thumb;
    public String is_shipping;
    public String goods_name;
    public String is_real;
    public String market_price;
    public String goods_id;
    public String store_id;
    public String shop_price;
    public String coupon_price;
    public String content;
    public int is_allow_credit;
    public int is_promote;
    public String sales;
    public String measure_unit;
    public String collects;
    public String cat_id;
    public String promote_price_describe;
    /**
     * Unlike measure_unit, this unit is not read by any price method in this class.
     */
    public String goods_unit;

    public String getSale_icon() {
        return sale_icon;
    }

    public String getGoods_unit() {
        return goods_unit;
    }

    public void setGoods_unit(String goods_unit) {
        this.goods_unit = goods_unit;
    }

    public String getMeasure_unit() {
        return measure_unit;
    }

    public String getIs_user_collected() {
        return is_user_collected;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }


    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }


    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CustomVal getCustom_val() {
        return custom_val;
    }

    public String getIs_customized() {
        return is_customized;
    }

    /**
     * measure_unit must be non-null because it is trimmed before the check. With shop_price "8.5"
     * and measure_unit " kg ", the font tag wraps ¥8.5 and /kg follows outside it.
     */
    public String getGoodsPriceStr() {
        StringBuffer stringBuffer = new StringBuffer("<font color='#e53f42'>");
        stringBuffer.append("¥");
        stringBuffer.append(shop_price).append("</font>");
        if (!TextUtils.isEmpty(measure_unit.trim())) {
            stringBuffer.append("/").append(measure_unit.trim());
        }
        return stringBuffer.toString();
    }

    /**
     * Plain-text form of the same price and unit, with no tag.
     */
    public String getGoodsPrice() {
        StringBuffer stringBuffer = new StringBuffer("¥");
        stringBuffer.append(shop_price);
        if (!TextUtils.isEmpty(measure_unit.trim())) {
            stringBuffer.append("/").append(measure_unit.trim());
        }
        return stringBuffer.toString();
    }

    /**
     * Uses market_price instead; a null price prints as the text null because append receives a
     * String.
     */
    public String getMarketPriceStr() {
        StringBuffer stringBuffer = new StringBuffer("¥");
        stringBuffer.append(market_price);
        if (!TextUtils.isEmpty(measure_unit.trim())) {
            stringBuffer.append("/").append(measure_unit.trim());
        }
        return stringBuffer.toString();
    }
}
