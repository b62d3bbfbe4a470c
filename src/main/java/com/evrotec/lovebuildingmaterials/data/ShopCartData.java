/*
 * Models the shopping-cart payload: data holds a cart count and a list of stores (FactoryBean).
 * Each store has its product list (GoodsBean), a store-level checked state, and a minimum-purchase
 * flag with tip text. GoodsBean hands its item_type to a multi-type list adapter through
 * MultiItemEntity and joins its attribute strings for display. All three nested types are inner
 * classes, so creating one in code needs an enclosing ShopCartData instance.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class ShopCartData extends BaseData {

    public ShopcartListData data;

    public class ShopcartListData {
        public int cart_count;
        public List<FactoryBean> cart_list;
    }

    public class FactoryBean {
        public String store_name;
        public String store_id;
        public List<GoodsBean> product_list;
        public boolean isChecked;
        public boolean reach_min_buy;
        public String reach_min_buy_tips;

        /**
         * The only constructor takes the id and the name; all other fields keep their defaults
         * (null or false) until assigned.
         */
        public FactoryBean(String store_id, String store_name) {
            this.store_id = store_id;
            this.store_name = store_name;
        }
    }

    public class GoodsBean implements MultiItemEntity{
        public String goods_id;
        public String goods_name;
        public String brand_name;
        public String product_id;
        public String rec_id;
        public String goods_thumb;//商品图片
        public double goods_price;//商品最终价格
        public String market_price;//商品价格（无优惠价）
        public List<String> goods_attr;//商品包装规格说明
        public String goods_attr_id;
        public String goods_unit;//商品计量单位
        public int goods_number;//商品数量，下单数量
        public boolean isChecked;
        public int goods_is_customized;
        public double finance_price;//金融价
        public int packing_num;
        public int whole_package_sale;
        public CustomInfoBean custom_val_set;
        public double goods_custom_val;
        public int item_type;

        /**
         * MultiItemEntity hook: returns item_type unchanged, which the adapter library uses to
         * choose a view type per row.
         */
        @Override
        public int getItemType() {
            return item_type;
        }

        /**
         * goods_attr must be non-null. Each entry is trimmed and the entries are joined by single
         * spaces, e.g. [" 25kg ", "bag"] gives "25kg bag".
         */
        public String getGoodsAttString() {
            StringBuffer sb = new StringBuffer();
            for (String str : goods_attr) {
                if (TextUtils.isEmpty(sb)) {
                    sb.append(str.trim());
                } else {
                    sb.append(" ").append(str.trim());
                }
            }
            return sb.toString();
        }
    }
}
