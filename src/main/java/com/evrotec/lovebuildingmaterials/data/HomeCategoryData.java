/*
 * Advert entry with five private string fields (image, name, description, link and page type),
 * each exposed through a plain getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class HomeCategoryData {
    private String ad_img;
    private String ad_name;
    private String ad_desc;
    private String ad_link;
    /**
     * A String here, while HomeCommonData keeps ad_page_type as an int.
     */
    private String ad_page_type;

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

    public String getAd_page_type() {
        return ad_page_type;
    }

    public void setAd_page_type(String ad_page_type) {
        this.ad_page_type = ad_page_type;
    }
}
