/*
 * Describes one goods item in a list: identity, pricing, stock, promotion and store fields, plus
 * helpers that render price text. It implements MultiItemEntity so a multi-type adapter can pick a
 * layout from getItemType, and Serializable so its fields can be written out with Java
 * serialization.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.io.Serializable;

public class BaseGoodsListInfo implements MultiItemEntity, Serializable {

    public BaseGoodsListInfo() {
    }

    public String goods_id;
    public String goods_name;
    public String goods_img;
    public String goods_thumb;
    public int store_id;
    public int is_self_support;
    public String store_region_name;
    public String promote_price;
    public double finance_price;
    public String promote_start_date;
    public String promote_end_date;
    public String is_new;
    public String is_best;
    public String is_hot;
    public double shop_price;
    public String market_price;
    public String brand_id;
    public String brand_name;
    public String click_count;
    public String promote_type;
    public String goods_number;
    public int is_allow_credit;

    public String goods_brief;
    public String goods_unit;

    public double price;


    public String measure_unit;
    public boolean is_checked;
    public int enable_sale;

    public String sale_icon;

    public String custom_val;


    public int viewType = 2;


    @Override
    public int getItemType() {
        // Every instance reports item type 2, whatever its field values.
        return 2;
    }

    /**
     * Example: shop_price 12.5 and measure_unit m give ¥12.5/m; a whole value such as 12.0 prints
     * as 12.0, and the unit part is dropped when measure_unit is null or empty.
     */
    public String getGoodsPriceStr() {
        StringBuffer sb = new StringBuffer("¥");
        sb.append(shop_price);
        if (!TextUtils.isEmpty(measure_unit)){
            sb.append("/").append(measure_unit);
        }
        return sb.toString();
    }

    public String getFinancePrice() {
        // Returns HTML-style markup: only the price sits inside the red font tag, the unit stays
        // outside, e.g. finance_price 9.0 with unit kg gives the tagged ¥9.0 followed by /kg.
        StringBuffer sb = new StringBuffer("<font color='#e53f42'>¥");
        sb.append(finance_price).append("</font>");
        if (!TextUtils.isEmpty(measure_unit)){
            sb.append("/").append(measure_unit);
        }
        return sb.toString();
    }

    /**
     * market_price is a String, so it is appended verbatim and a null value becomes the text null.
     */
    public String getMarketPriceStr() {
        StringBuffer sb = new StringBuffer("¥");
        sb.append(market_price);
        if (!TextUtils.isEmpty(measure_unit)){
            sb.append("/").append(measure_unit);
        }
        return sb.toString();
    }


}
