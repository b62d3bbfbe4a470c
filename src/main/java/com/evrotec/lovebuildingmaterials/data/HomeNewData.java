/*
 * Models the home screen response as one payload that groups menu, banner, activity, video,
 * category, goods and notice lists, a single promotion entry and a cloud storage block. Most
 * entries share the HomeCommBean shape, whose type value doubles as its list view type. Goods
 * entries use HomeGoodsBean instead, which carries an itemType fixed at construction and builds
 * its price text as HTML font markup. Video lists reuse VideoBean from the littlevideo package.
 */
package com.evrotec.lovebuildingmaterials.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean;

import java.util.List;

public class HomeNewData extends BaseData {
    public HomeNewDetailData data;

    /**
     * Every field here stays null until assigned, so callers reading a list or block should expect
     * null as well as empty.
     */
    public class HomeNewDetailData {
        public List<HomeCommBean> menu_list;
        public List<HomeCommBean> banner_list;
        public List<HomeCommBean> activity_list;
        public List<VideoBean> video_list;
        public List<VideoBean> vip_video_list;
        public List<HomeCommBean> category_list;
        public List<HomeGoodsBean> hot_goods_list;
        public List<HomeGoodsBean> new_goods_list;
        public List<NoticeBean> notice_list;
        public HomeCommBean promotion_ad;
        public HomeCloudStoreInfo cloud_storage_list;
    }

    /**
     * Pairs one background image with a list of ad entries that use the shared HomeCommBean shape.
     */
    public class HomeCloudStoreInfo {
        public String bg_img;
        public List<HomeCommBean> ad_list;
    }


    /**
     * Shared shape for menu, banner, activity, category and ad entries; link_type and link_val are
     * read as a pair.
     */
    public class HomeCommBean implements MultiItemEntity {
        /*
         * name	String	名称
         * img	String	图片
         * link_type	Int	跳转类型
         * link_val	String	跳转类型值
         * act_name	String	活动名字
         * act_sale_title	array	活动促销:(如果没有就返回null)
         *          [
         *              {
         *               "type": "designer",
         *               "text": "设计师",
         *               "color": "#f75656"
         *              },
         *              {
         *               "type": "delivery",
         *               "text": "配送",
         *               "color": "#fff"
         *              },
         *              {
         *              "type": "delivery",
         *               "text": "配送时间更新",
         *               "color": "#fff"
         *              }
         *          ]
         * surplus_second	清空秒数
         * type	类型: 1-主页菜单 2-广告位 3-中间活动 4-sku晒单 5-品牌大赢家 6-文章 7-店铺    *
         * */
        public String name;
        public String img;
        public int link_type;
        public String link_val;
        public String act_name;
        public List<ActSaleBean> act_sale_title;
        public long surplus_second;
        public int type;

        /**
         * Returns the raw type value unchanged, so a multi-type list adapter chooses each entry's
         * layout directly from it.
         */
        @Override
        public int getItemType() {
            return type;
        }
    }

    public class ActSaleBean {
        /*
         * $item['type']; //类型(delivery配送，designer设计师,?P)
         * $item['text']; //内容
         * $item['color']; //颜色
         * */
        public String type;
        public String text;
        public String color;
    }

    public class NoticeBean {
        /*
         * notice_id	Int	公告ID
         * subject	String	标题
         * notice_date	String	公告时间
         * */
        public String notice_id;
        public String subject;
        public String notice_date;

    }

    /**
     * Unlike the other nested beans here it is static and has no no-argument constructor, so every
     * instance needs an itemType.
     */
    public static class HomeGoodsBean {
        public String goods_id;
        public String goods_img;
        public String market_price;
        public String shop_price;
        public String goods_name;
        public String brand_id;
        public String brand_name; //品牌

        /**
         * Not among the server fields; it is set only by the constructor and has no getter.
         */
        public int itemType; // 自定义type

        public HomeGoodsBean(int itemType) {
            this.itemType = itemType;
        }

        /**
         * Wraps the yen sign and shop_price in a red font tag, e.g. shop_price 12.50 gives <font
         * color='#e53f42'>¥12.50</font>; a null price is appended as the text null.
         */
        public String getGoodsPriceStr() {
            StringBuffer sb = new StringBuffer();
            sb.append("<font color='#e53f42'>").append("\u00A5").append(shop_price).append("</font>");
            return sb.toString();
        }

        /**
         * Yen-prefixed text with no markup, e.g. market_price 99.00 gives ¥99.00.
         */
        public String getMarketPriceStr() {
            StringBuffer sb = new StringBuffer();
            sb.append("\u00A5").append(market_price);
            return sb.toString();
        }

    }
}
