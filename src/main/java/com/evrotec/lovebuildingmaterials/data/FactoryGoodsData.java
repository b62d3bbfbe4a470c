/*
 * Factory goods list response whose data holds a goods list and a brand list. Each GoodsInfo
 * formats its own prices. showPriceStrNextLine builds a styled span, and its type argument sets
 * the separator between the finance price and the cash price. showPriceStr calls it with 0, which
 * gives the single-line form. getGoodsPriceStr and getMarketPriceStr build HTML and plain strings
 * with no unit.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils;

import java.util.List;

/**
 * 厂家商品列表接口
 */

public class FactoryGoodsData extends BaseData {
    public FactoryGoodsInfo data;

    public class FactoryGoodsInfo {
        public List<GoodsInfo> goods_list;
        public List<BrandBean> brand_list;

    }

    public class BrandBean {
        public String title_name;
        public String brand_id;
        public String brand_name;
    }

    /**
     * Non-static inner class, so each GoodsInfo instance keeps a reference to an enclosing
     * FactoryGoodsData.
     */
    public class GoodsInfo {
        public String goods_id;
        public String goods_name;
        public String goods_thumb;
        public String goods_img;
        public String goods_brief;
        public String shop_price;
        public String market_price;
        public String promote_price;
        public String promote_start_date;
        public String promote_end_date;
        public String goods_number;
        public String click_count;
        /**
         * A double, unlike the string prices beside it; only a value above zero triggers the
         * two-price layout.
         */
        public double finance_price;
        public String promote_type;     // 0: 非促销商品 1: 限时折扣 2:满赠 3:换购 4:秒杀
        public String sale_icon;
        public String is_best;
        public String is_new;
        public String is_hot;
        public String is_self_support;
        public String measure_unit;
        public String goods_unit;

        /**
         * An int here, while the other goods models in this package keep store_id as a String.
         */
        public int store_id;
        public String store_region_name;
        public String price;
        public String custom_val;


        public String brand_id;
        public String brand_name;

        /**
         * goods_unit must be non-null because it is trimmed before the emptiness check, and any
         * non-blank unit becomes a /unit suffix on each price.
         */
        public SpannableStringBuilder showPriceStrNextLine(int type) {
            SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder("");
            StringBuffer stringBuffer = new StringBuffer();
            if (!TextUtils.isEmpty(goods_unit.trim())) {
                stringBuffer.append("/").append(goods_unit.trim());
            }
            // With finance_price 20, shop_price "21", unit "m" and type 1, the result is
            // ¥formatPrice(20)/m, a newline, then 现金价 ¥21/m. With finance_price 0, only ¥21/m
            // appears and type is ignored.
            if (finance_price > 0) {
                builder.append("¥" + StringUtils.formatPrice(finance_price) + stringBuffer).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.main_red));
                // Only type 1 puts the cash price on a new line; any other value, including the 0
                // passed by showPriceStr, uses two spaces.
                if (type == 1) {
                    builder.append("\n");
                } else {
                    builder.append("  ");
                }
                // shop_price is appended raw, while finance_price goes through formatPrice.
                builder.append("现金价 ¥" + shop_price + stringBuffer).setProportion(0.7f).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.glod));
            } else {
                builder.append("¥" + shop_price + stringBuffer).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.main_red));
            }
            return builder.create();
        }

        /**
         * Shortcut for the single-line form, with two spaces between the prices.
         */
        public SpannableStringBuilder showPriceStr() {
            return showPriceStrNextLine(0);
        }

        /**
         * shop_price goes through checkStr and is wrapped in a font tag; no unit suffix is added.
         */
        public String getGoodsPriceStr() {
            StringBuffer stringBuffer = new StringBuffer("<font color='#e53f42'>");
            stringBuffer.append("¥");
            stringBuffer.append(StringUtils.checkStr(shop_price)).append("</font>");
            return stringBuffer.toString();
        }

        /**
         * ¥ followed by market_price after checkStr, with no unit.
         */
        public String getMarketPriceStr() {
            StringBuffer stringBuffer = new StringBuffer("¥");
            stringBuffer.append(StringUtils.checkStr(market_price));
            return stringBuffer.toString();
        }
    }
}
