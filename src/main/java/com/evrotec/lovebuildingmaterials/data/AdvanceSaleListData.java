/*
 * Models an advance-sale goods listing: data carries a total goods count, the goods entries, and
 * region, category and brand filter lists. Each goods entry builds its own styled price text in
 * showPriceStr, which reads colours through BaseApplication.mContext, so that context must already
 * be available when it runs.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.SpannableStringBuilder;

import androidx.core.content.ContextCompat;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils;

import java.util.List;

public class AdvanceSaleListData extends BaseData {
    public AdvanceSaleData data;

    /**
     * Non-static inner class, so each instance is tied to an enclosing AdvanceSaleListData.
     */
    public class AdvanceSaleData {
        public int total_goods_num;
        public List<AdvanceSaleInfo> goods_list;
        public List<RegionInfo> region_list;
        public List<CatInfo> cat_list;
        public List<BrandInfo> brand_list;
    }

    public static class RegionInfo {
        public String region_name;
        public String region_id;
        public String title_name;
    }

    public static class CatInfo {
        public String cat_name;
        public String cat_id;
        public String title_name;
    }

    public static class BrandInfo {
        public String brand_name;
        public String brand_id;
        public String title_name;
    }

    public static class AdvanceSaleInfo {
        public String goods_id;
        public String goods_name;
        public String goods_img;
        public String goods_thumb;
        public String market_price;
        public String price;
        public String brand_id;
        public String brand_name;
        public String is_hot;
        public String is_new;
        public String is_best;
        public String promote_price;
        public int advance_sale_progress_ratio;
        public String advance_sale_progress_describe;
        /**
         * Compared against zero in showPriceStr to choose between the two-part price line and the
         * plain price.
         */
        public double finance_price;
        public String sale_icon;
        public int is_self_support;
        public String click_count;
        public String goods_brief;
        public String goods_number;
        public String store_distance;
        public String store_region_name;

        public AdvanceSaleInfo(){

        }

        /**
         * Chooses the layout from finance_price alone; price is appended as received, so a null
         * price prints as the text null.
         */
        public SpannableStringBuilder showPriceStr(){
            SpannableStringUtils.Builder str = SpannableStringUtils.getBuilder("");

            // Example: finance_price 12.5 and price 15 give the formatted 12.5 in red, two spaces,
            // then the cash-price segment ending in 15, shrunk to 0.7 and coloured gold.
            if(finance_price > 0){
                str.append("¥"+ StringUtils.formatPrice(finance_price))
                        .setForegroundColor(ContextCompat.getColor(BaseApplication.mContext,R.color.main_red))
                        .append("  ")
                        .append("现金价 ¥"+price)
                        .setProportion(0.7f)
                        .setForegroundColor(ContextCompat.getColor(BaseApplication.mContext,R.color.glod));
                return str.create();
            }else {
               // Zero or negative finance_price lands here: only the yuan sign and price, coloured
               // red.
               str.append("¥"+price)
                       .setForegroundColor(ContextCompat.getColor(BaseApplication.mContext,R.color.main_red));
                return str.create();
            }
        }
    }
}
