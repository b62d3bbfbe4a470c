/*
 * Holds one shopping-cart line: record id, brand, goods identity and thumbnail, price, quantity,
 * attribute ids and texts, customization flag and value, category and a ShopcarCustomValSet. Price
 * and quantity are strings, so any arithmetic must parse them first; getGoods_attrString joins the
 * attribute list into one space-separated label.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class CartProduct {

    private String rec_id;
    /**
     * 品牌ID
     */
    private String brand_id;
    private String brand_name;

    /**
     *  商品的ID
     */
    private String goods_id;
    /**
     * 商品图片
     */
    private String goods_thumb;
    /**
     * 商品名称
     */
    private String goods_name;
    /**
     * 商品的价格
     */
    private String goods_price;

    /**
     * Attribute ids as one string, kept apart from the goods_attr text list.
     */
    private String goods_attr_id;
    private String goods_custom_val;

    /**
     *  商品的数量
     */
    private String goods_number;
    /**
     * A string flag; nothing here limits its values.
     */
    private String goods_is_customized;
    /**
     *  商品的属性
     */
    private ArrayList<String> goods_attr;

    /**
     * An int, unlike the other ids, which are strings.
     */
    private int cat_id;

    /**
     * Null until setCustom_val_set is called.
     */
    private ShopcarCustomValSet custom_val_set;

    public int getCat_id() {
        return cat_id;
    }

    public void setCat_id(int cat_id) {
        this.cat_id = cat_id;
    }

    public String getRec_id() {
        return rec_id;
    }

    public void setRec_id(String rec_id) {
        this.rec_id = rec_id;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }


    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public void setGoods_price(String goods_price) {
        this.goods_price = goods_price;
    }

    public String getGoods_attr_id() {
        return goods_attr_id;
    }

    public void setGoods_attr_id(String goods_attr_id) {
        this.goods_attr_id = goods_attr_id;
    }

    public String getGoods_custom_val() {
        return goods_custom_val;
    }

    public void setGoods_custom_val(String goods_custom_val) {
        this.goods_custom_val = goods_custom_val;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(String goods_number) {
        // Accepts any string without checking it is numeric or positive.
        this.goods_number = goods_number;
    }
    public String getGoods_is_customized() {
        return goods_is_customized;
    }

    public void setGoods_is_customized(String goods_is_customized) {
        this.goods_is_customized = goods_is_customized;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this product.
     */
    public ArrayList<String> getGoods_attr() {
        return goods_attr;
    }

    /**
     * Appends each attribute plus a space, then trims: ["Red","XL"] gives "Red XL"; a null or
     * empty list gives an empty string, and a null entry appears as the text null.
     */
    public String getGoods_attrString() {
        String goodsAttr = "";
        if (goods_attr != null && goods_attr.size() > 0) {
            for (int i =0;i<goods_attr.size();i++){
                // Each pass builds a new string; the trailing space left by the last pass is
                // removed by the trim below.
                goodsAttr = goodsAttr + goods_attr.get(i)+" ";
            }
        }
        return goodsAttr.trim();
    }

    public void setGoods_attr(ArrayList<String> goods_attr) {
        this.goods_attr = goods_attr;
    }

    public ShopcarCustomValSet getCustom_val_set() {
        return custom_val_set;
    }

    public void setCustom_val_set(ShopcarCustomValSet custom_val_set) {
        this.custom_val_set = custom_val_set;
    }
}
