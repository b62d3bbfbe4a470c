/*
 * Holds a product's attribute values: stock, shop and market price, packing text, packing and
 * whole-package flags, and a list of related variants. The values are public fields that also have
 * read-only getters, and there are no setters. Prices and stock stay strings. Each SameProductBean
 * repeats these fields for one variant and adds ids, a store name and a selection flag.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class ProductAttrsData {
    public String goods_store_counts;
    public String goods_shop_price;
    public String goods_market_price;
    public String goods_product_packing;
    public String goods_product_other;
    /**
     * An int flag read through getPacking_num; it defaults to 0 when not assigned.
     */
    public int packing_num;
    public int whole_package_sale;
    public List<SameProductBean> same_product_list;

    public String getGoods_store_counts() {
        return goods_store_counts;
    }

    public String getGoods_shop_price() {
        return goods_shop_price;
    }

    public String getGoods_market_price() {
        return goods_market_price;
    }

    public String getGoods_product_packing() {
        return goods_product_packing;
    }

    public String getGoods_product_other() {
        return goods_product_other;
    }

    public int getPacking_num() {
        return packing_num;
    }

    public int getWhole_package_sale() {
        return whole_package_sale;
    }

    public List<SameProductBean> getSame_product_list() {
        return same_product_list;
    }

    /**
     * An is_selected value of 1 marks the entry currently in use and 0 marks the others; stock
     * such as 440.00 stays a string.
     */
    public static class SameProductBean {
        /*"goods_product_other": "/",
                "goods_product_packing": "8MM*1600MM*1200MM",
                "goods_finance_price": "46.40",
                "goods_market_price": "496.00",
                "packing_num": "0",
                "goods_id": "10337",
                "goods_attr_id": "197564",
                "is_selected": 0,
                "product_id": "58f85a16db3f2",
                "store_name": "仓储名称",
                "goods_store_counts": "440.00",
                "whole_package_sale": "0", // 是整包出 1是,0不是
                "goods_shop_price": "572.00"*/
        public String goods_product_other;
        public String goods_product_packing;
        public String goods_finance_price;
        public String goods_market_price;
        public int packing_num;
        public String goods_id;
        public String goods_attr_id;
        public int is_selected; // 代表当前在用的属性索引   0  不是   1是
        public String product_id;
        public String store_name;
        public String goods_store_counts;
        public int whole_package_sale;
        public String goods_shop_price;
    }
}
