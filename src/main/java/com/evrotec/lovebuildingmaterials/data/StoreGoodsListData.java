/*
 * Models a store's goods listing: data carries the total count and a list of StoreGoodstBean
 * items. Item fields are mostly strings, with finance_price a double. Three helpers on the item
 * build price labels by prefixing ¥ with no space. Both nested types are inner classes, tied to an
 * enclosing StoreGoodsListData instance.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class StoreGoodsListData extends BaseData {

    public StoreGoodsList data;

    public class StoreGoodsList {
        public int total_goods_num;
        public List<StoreGoodstBean> goods_list;


    }

    public class StoreGoodstBean {
        public int store_id;
        public String goods_id;
        public String goods_name;
        public String is_best;
        public String is_hot;
        public String is_new;
        public String price;
        public String promote_price;
        public String promote_start_date;
        public String promote_end_date;
        public String measure_unit;
        public String goods_brief;
        public String goods_thumb;
        public String goods_number;
        public String sale_icon;
        public double finance_price;
        public String click_count;
        public String goods_img;
        public String custom_val;
        public String market_price;
        public String shop_price;
        public String is_promote;
        public String brand_id;
        public String brand_name;
        public String city_name;
        public String is_self_support;
        public String goods_unit;
        /**
         * finance_price goes through double-to-string conversion, so 12 prints as "¥12.0" and
         * 12000000 prints as "¥1.2E7".
         */
        public String getFinancePrice() {
            StringBuffer sb = new StringBuffer();
            sb.append("¥").append(finance_price);
            return sb.toString();
        }
        /**
         * Only the ¥ and shop_price sit inside the font tag coloured #e53f42. A null shop_price is
         * appended as the text "null".
         */
        public String getGoodsPriceStr() {
            StringBuffer sb = new StringBuffer();
            sb.append("<font color='#e53f42'>¥");
            sb.append(shop_price).append("</font>");
            return sb.toString();
        }

        /**
         * Plain label with no colour tag; e.g. market_price "30" gives "¥30".
         */
        public String getMarketPriceStr() {
            StringBuffer sb = new StringBuffer();
            sb.append("¥").append(market_price);
            return sb.toString();
        }
    }


}
