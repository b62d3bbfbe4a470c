/*
 * Home-screen entry that combines an int type with advert fields and can nest a list of further
 * HomeCommonData entries as category icons, so entries can form a tree of one type. Fields are
 * private with plain accessors, and toString reports only ad_name.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class HomeCommonData{

    private int type;
    private String ad_img;
    private String ad_name;
    private String ad_desc;
    private String ad_link;
    /**
     * An int here, unlike the String ad_page_type in HomeCategoryData.
     */
    private int ad_page_type;

    /**
     * A list of the same type, so each nested entry can carry its own list; null until set.
     */
    private ArrayList<HomeCommonData> category_icon_list;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAd_img() {
        return ad_img;
    }

    public void setAd_img(String ad_img) {
        this.ad_img = ad_img;
    }

    public String getAd_name() {
        return ad_name;
    }

    public void setAd_name(String ad_name) {
        this.ad_name = ad_name;
    }

    public String getAd_desc() {
        return ad_desc;
    }

    public void setAd_desc(String ad_desc) {
        this.ad_desc = ad_desc;
    }

    public String getAd_link() {
        return ad_link;
    }

    public void setAd_link(String ad_link) {
        this.ad_link = ad_link;
    }

    public int getAd_page_type() {
        return ad_page_type;
    }

    public void setAd_page_type(int ad_page_type) {
        this.ad_page_type = ad_page_type;
    }

    public ArrayList<HomeCommonData> getCategory_icon_list() {
        return category_icon_list;
    }

    public void setCategory_icon_list(ArrayList<HomeCommonData> category_icon_list) {
        this.category_icon_list = category_icon_list;
    }

    /**
     * Only ad_name appears, as in HomeCommonData{ad_name='Sale'}; type, link and image are left
     * out of the text.
     */
    @Override
    public String toString() {
        return "HomeCommonData{" +
                "ad_name='" + ad_name + '\'' +
                '}';
    }
}
