/*
 * Represents one goods row with price, quantity, attribute and packing fields, and acts as a
 * MultiItemEntity whose item_type selects the list layout. Every price method trims goods_unit
 * and, when it is not blank, appends it after a slash, so goods_unit must be non-null before any
 * of them is called. showPriceStr builds a styled span and getGoodsPriceStr builds an HTML string.
 * getGoodsPrice and getMarketPriceStr build plain text, and getGoodsAttString joins the attribute
 * values and can add a packing note.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils;

import java.util.List;

public class FactoryGoodsBean implements MultiItemEntity {

    /**
     * Returned by getItemType; set by the one-argument constructor or by direct assignment.
     */
    public int item_type;

    @Override
    public int getItemType() {
        return item_type;
    }

    public String store_id;
    public String store_name;
    public String brand_name;
    public String goods_id;
    public String goods_name;
    public String goods_thumb;
    public String goods_attr_id;
    /**
     * goods_price and finance_price are doubles passed through StringUtils.formatPrice, while
     * market_price stays a string and is appended as is.
     */
    public double goods_price;
    public double goods_custom_val;
    public String market_price;
    public double finance_price;
    public String rec_id;
    public String product_id;
    public int goods_number;
    public String goods_unit;
    public boolean isChecked;
    public int goods_is_customized;
    public int whole_package_sale;
    public int packing_num;
    public boolean reach_min_buy;
    public String reach_min_buy_tips;
    public List<String> goods_attr;
    /**
     * Holds the selected total and the per-item max and min bounds as a CustomInfoBean.
     */
    public CustomInfoBean custom_val_set;

    public FactoryGoodsBean() {

    }

    /**
     * Sets only item_type; every other field keeps its default of null, 0 or false.
     */
    public FactoryGoodsBean(int item_type) {
        this.item_type = item_type;

    }

    /**
     * Unlike the direct-send and factory-list goods models, this version formats the cash price
     * with formatPrice and keeps both prices on one line.
     */
    public SpannableStringBuilder showPriceStr() {
        SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder("");
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(goods_unit.trim())) {
            stringBuffer.append("/").append(goods_unit.trim());
        }
        // With finance_price 9.5, goods_price 10 and unit "kg", the result is
        // ¥formatPrice(9.5)/kg, two spaces, then 现金价 ¥formatPrice(10)/kg. A finance_price of zero
        // or less shows only ¥formatPrice(10)/kg.
        if (finance_price > 0) {
            builder.append("¥" + StringUtils.formatPrice(finance_price) + stringBuffer).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.main_red)).append("  ");
            builder.append("现金价 ¥" + StringUtils.formatPrice(goods_price) + stringBuffer).setProportion(0.7f).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.glod));
        } else {
            builder.append("¥" + StringUtils.formatPrice(goods_price) + stringBuffer).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.main_red));
        }


        return builder.create();
    }

    /**
     * Only the price sits inside the font tag; the unit suffix follows the closing tag, so ¥ and
     * the price are styled while /kg is not.
     */
    public String getGoodsPriceStr() {
        StringBuffer stringBuffer = new StringBuffer("<font color='#e53f42'>");
        stringBuffer.append("¥");
        stringBuffer.append(StringUtils.formatPrice(goods_price)).append("</font>");
        if (!TextUtils.isEmpty(goods_unit.trim())) {
            stringBuffer.append("/").append(goods_unit.trim());
        }
        return stringBuffer.toString();
    }

    /**
     * The same text as getGoodsPriceStr without the HTML tag.
     */
    public String getGoodsPrice() {
        StringBuffer stringBuffer = new StringBuffer("¥");
        stringBuffer.append(StringUtils.formatPrice(goods_price));
        if (!TextUtils.isEmpty(goods_unit.trim())) {
            stringBuffer.append("/").append(goods_unit.trim());
        }
        return stringBuffer.toString();
    }

    /**
     * market_price is a String handed to append, so a null value prints as the text null.
     */
    public String getMarketPriceStr() {
        StringBuffer stringBuffer = new StringBuffer("¥");
        stringBuffer.append(market_price);
        if (!TextUtils.isEmpty(goods_unit.trim())) {
            stringBuffer.append("/").append(goods_unit.trim());
        }
        return stringBuffer.toString();
    }


    /**
     * goods_attr must be non-null. Each value is trimmed and the values are joined by single
     * spaces, so [" red ", "2m"] becomes "red 2m".
     */
    public String getGoodsAttString() {
        StringBuffer stringBuffer = new StringBuffer();
        for (String s : goods_attr) {
            // An empty buffer marks the first value, so no leading space is added; a first value
            // that trims to empty also lets the next value skip its space.
            if (TextUtils.isEmpty(stringBuffer)) {
                stringBuffer.append(s.trim());
            } else {
                stringBuffer.append(" ").append(s.trim());
            }
        }
        // A whole-package sale with a positive packing_num adds a note: packing_num 10 with unit
        // "kg" gives " (10kg/件)", and a blank unit gives just " (10)".
        if(whole_package_sale == 1 && packing_num > 0){
            stringBuffer.append(" (").append(packing_num);
            // goods_unit is read in this method only inside this branch, so it must be non-null
            // only when the packing note is added.
            if(!TextUtils.isEmpty(goods_unit.trim())){
                stringBuffer.append(goods_unit.trim()).append("/件");
            }

            stringBuffer.append(")");
        }

        return stringBuffer.toString();
    }

}
