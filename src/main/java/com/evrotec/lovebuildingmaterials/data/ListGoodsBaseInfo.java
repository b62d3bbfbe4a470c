/*
 * Describes one goods entry in a product list, with every value kept as a string except store_id.
 * The class is Serializable, so it can be written with Java serialization. Its two helpers build
 * display price text, passing each raw price through StringUtils.checkStr first.
 */
package com.evrotec.lovebuildingmaterials.data;

import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.io.Serializable;

/**
 * 商品列表的基础单个信息
 */
public class ListGoodsBaseInfo implements Serializable {
    public String goods_img; //商品图片
    public String best_icon; //精品
    public String sale_icon; //促销
    public String goods_id; //商品id
    public String goods_thumb; //商品缩略图
    public String goods_name; //商品名称
    public String goods_brief; //商品简介
    public String custom_val;
    public String goods_unit; //单位
    public String price; //商品价格
    public String goods_number; //商品库存
    public String is_hot; //0非热销1热销
    public String is_new; //是否新品 1是
    public String is_best; //是否精品 0不是1是
    public String is_self_support; //是否自营1是
    public String brand_id; //品牌id
    public String brand_name; //品牌名称
    public String click_count; //点击量
    public String shop_price;
    public String market_price;
    public String measure_unit;

    public String promote_start_date;
    public String promote_end_date;
    public String promote_price;
    public String promote_type; //促销类型 1 日常促销 2 临期促销 3 清仓促销

    /**
     * The only numeric field, so it defaults to 0 when not assigned.
     */
    public int store_id;
    public String store_region_name;

    /**
     * Same red font markup as the home goods price, but shop_price goes through
     * StringUtils.checkStr first, e.g. 8.80 gives <font color='#e53f42'>¥8.80</font>.
     */
    public String getGoodsPriceStr() {
        StringBuffer sb = new StringBuffer();
        sb.append("<font color='#e53f42'>").append("\u00A5").append(StringUtils.checkStr(shop_price)).append("</font>");
        return sb.toString();
    }

    /**
     * Yen-prefixed market price with no markup, also routed through StringUtils.checkStr.
     */
    public String getMarketPriceStr() {
        StringBuffer sb = new StringBuffer();
        sb.append("\u00A5").append(StringUtils.checkStr(market_price));
        return sb.toString();
    }
	
}
