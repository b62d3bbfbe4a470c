/*
 * Serializable spec option with private fields and plain getters and setters. It holds an
 * attribute picture, a list of attribute ids in the same group, the spec id and value, a price
 * string, a linked flag string and an int selection state.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.ArrayList;

public class GoodsOption implements Serializable {

    public AttrPic getAttr_pic() {
        return attr_pic;
    }

    public void setAttr_pic(AttrPic attr_pic) {
        this.attr_pic = attr_pic;
    }

    /**
     * 图片
     */
    private AttrPic attr_pic;

    /**
     * 相同属性组值
     */
    private ArrayList<String> set_attr_id;

    /**
     * 规格id
     */
    private String goods_attr_id;

    /**
     * 规格值
     */
    private String goods_attr_value;

    /**
     * 规格价格 0表示没有价格
     */
    private String goods_attr_price;

    /**
     * 是否有选项 0和-1表示无 其他有
     */
    private String is_linked;

    /**
     * 是否是选择状态 0表示未选择 1表示已选择
     */
    private int is_selected;

    /**
     * Returns the stored list itself, so changes made through the result change this option.
     */
    public ArrayList<String> getSet_attr_id() {
        return set_attr_id;
    }

    public void setSet_attr_id(ArrayList<String> set_attr_id) {
        this.set_attr_id = set_attr_id;
    }

    public String getGoods_attr_id() {
        return goods_attr_id;
    }

    public void setGoods_attr_id(String goods_attr_id) {
        this.goods_attr_id = goods_attr_id;
    }

    public String getGoods_attr_value() {
        return goods_attr_value;
    }

    public void setGoods_attr_value(String goods_attr_value) {
        this.goods_attr_value = goods_attr_value;
    }

    public String getGoods_attr_price() {
        return goods_attr_price;
    }

    public void setGoods_attr_price(String goods_attr_price) {
        this.goods_attr_price = goods_attr_price;
    }

    /**
     * No parsing is done here; the value stays a string, and callers compare it with the code
     * values themselves.
     */
    public String getIs_linked() {
        return is_linked;
    }

    public void setIs_linked(String is_linked) {
        this.is_linked = is_linked;
    }

    public int getIs_selected() {
        return is_selected;
    }

    /**
     * Any int is stored; nothing here limits the value to 0 or 1.
     */
    public void setIs_selected(int is_selected) {
        this.is_selected = is_selected;
    }
}
