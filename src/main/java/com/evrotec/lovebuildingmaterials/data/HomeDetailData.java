/*
 * Groups four home-page lists of HomeCommonData (activity, goods-list, banner and category
 * adverts), each with a getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public  class HomeDetailData {

    private ArrayList<HomeCommonData> activity_ad_list;
    private ArrayList<HomeCommonData> goodslist_ad_list;
    private ArrayList<HomeCommonData> banner_ad_list;
    private ArrayList<HomeCommonData> category_ad_list;

    /**
     * Each getter returns the stored ArrayList itself, so a caller's edits change this object's
     * list; every list is null until set.
     */
    public ArrayList<HomeCommonData> getActivity_ad_list() {
        return activity_ad_list;
    }

    public void setActivity_ad_list(ArrayList<HomeCommonData> activity_ad_list) {
        this.activity_ad_list = activity_ad_list;
    }

    public ArrayList<HomeCommonData> getGoodslist_ad_list() {
        return goodslist_ad_list;
    }

    public void setGoodslist_ad_list(ArrayList<HomeCommonData> goodslist_ad_list) {
        this.goodslist_ad_list = goodslist_ad_list;
    }

    public ArrayList<HomeCommonData> getBanner_ad_list() {
        return banner_ad_list;
    }

    public void setBanner_ad_list(ArrayList<HomeCommonData> banner_ad_list) {
        this.banner_ad_list = banner_ad_list;
    }

    public ArrayList<HomeCommonData> getCategory_ad_list() {
        return category_ad_list;
    }

    public void setCategory_ad_list(ArrayList<HomeCommonData> category_ad_list) {
        this.category_ad_list = category_ad_list;
    }
}
