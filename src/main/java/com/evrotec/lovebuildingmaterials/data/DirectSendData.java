/*
 * Models a direct-send listing whose data payload holds factory stores, each owning its goods
 * list, plus category, brand and sort option lists. Each goods item implements MultiItemEntity and
 * returns itemType, so a multi-type adapter can choose its row layout. Each goods item also builds
 * its own display text. showPriceStr returns a styled span, and getGoodsPriceStr and
 * getMarketPriceStr return HTML or plain text that starts with a yuan sign.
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

public class DirectSendData extends BaseData{
    public DirectSendInfo data;
    public class DirectSendInfo {
        public List<DirectSendFactoryInfo> store_list;   // 厂家列表 start
        public List<CatInfo> cat_list; //主 分类
        public List<BrandInfo> brand_list;//备 品牌
        public List<SortInfo> sort_list;//备 排序
    }
    //主 分类
    public static class CatInfo {
        public String title_name;
        public String cat_id;
        public String cat_name;
    }
    //备 品牌
    public static class BrandInfo {
        public String title_name;
        public String brand_id;
        public String brand_name;
    }
    //备 排序
    public static class SortInfo {
        public String title_name;
        public String sort_id;
        public String sort_name;
    }
    /**
     * A store entry whose goods_list holds the goods rows; each goods row repeats store_id,
     * store_name, distance and address fields of its own.
     */
    public static class DirectSendFactoryInfo {
        public String store_id;
        public String store_name;
        public String distance;
        public String act_tips;
        public String store_address;
        public String store_img;
        public List<DirectSendGoodsInfo> goods_list;    // 商品数据 start
    }
    public static class DirectSendGoodsInfo implements MultiItemEntity {
        public String store_id;
        public String goods_id;
        public String goods_name;
        public String goods_img;
        public String promote_start_date;
        public String promote_end_date;
        public String shop_price;
        public String click_count;
        public String measure_unit;
        public String promote_type;
        public String promote_price;
        public String is_new;
        public String goods_brief;
        public String goods_thumb;
        public String is_best;
        public String is_hot;
        public String store_region_name;
        public String store_address;
        public String distance;
        public String act_tips;
        public String sale_icon;
        public String goods_number;
        public String custom_val;
        public String market_price;
        public String price;    //原始价格
        public String goods_unit;   // 单位kg   吨  支...
        public String brand_id;
        public String brand_name;
        public String is_self_support;
        public String store_name;
        public String store_img;
        /**
         * Numeric, unlike the string prices; only a value above zero switches showPriceStr to the
         * two-line layout.
         */
        public double finance_price;


        /**
         * Returned unchanged by getItemType; nothing in this class assigns it, so it stays 0
         * unless set from outside.
         */
        public int itemType;
        @Override
        public int getItemType() {
            return itemType;
        }
        /**
         * goods_unit must not be null, because trim() runs before the emptiness check. The unit
         * suffix, such as /kg, is added to every price segment.
         */
        public SpannableStringBuilder showPriceStr() {
            SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder("");
            StringBuffer stringBuffer = new StringBuffer();
            // A unit that is blank after trimming leaves the suffix empty, so the prices show with
            // no slash.
            if (!TextUtils.isEmpty(goods_unit.trim())) {
                stringBuffer.append("/").append(goods_unit.trim());
            }
            // With finance_price 12.5, shop_price "13" and unit "kg", the result is ¥ plus
            // formatPrice(12.5) plus /kg, then a newline, then 现金价 ¥13/kg. A zero or negative
            // finance_price shows only ¥13/kg.
            if (finance_price > 0) {
                builder.append("¥" + StringUtils.formatPrice(finance_price) + stringBuffer).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.main_red)).append("\n");
                // shop_price is appended exactly as received, while finance_price goes through
                // formatPrice.
                builder.append("现金价 ¥" + shop_price + stringBuffer).setProportion(0.7f).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.glod));
            } else {
                builder.append("¥" + shop_price + stringBuffer).setForegroundColor(ContextCompat.getColor(BaseApplication.mContext, R.color.main_red));
            }
            return builder.create();
        }

        /**
         * Wraps the price in a font tag for HTML rendering; shop_price goes through
         * StringUtils.checkStr first, and no unit is appended.
         */
        public String getGoodsPriceStr() {
            StringBuffer stringBuffer = new StringBuffer("<font color='#e53f42'>");
            stringBuffer.append("¥");
            stringBuffer.append(StringUtils.checkStr(shop_price)).append("</font>");
            return stringBuffer.toString();
        }

        /**
         * Plain text with no unit: ¥ followed by market_price after it passes through checkStr.
         */
        public String getMarketPriceStr() {
            StringBuffer stringBuffer = new StringBuffer("¥");
            stringBuffer.append(StringUtils.checkStr(market_price));
            return stringBuffer.toString();
        }
    }
}
