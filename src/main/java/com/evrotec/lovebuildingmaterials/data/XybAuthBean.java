/*
 * Groups identity and company authentication input as strings, with most image fields paired with
 * a matching url field.
 */
package com.evrotec.lovebuildingmaterials.data;

public class XybAuthBean {
    public String userName;
    public String userId;
    public String companyName;
    public String companyCode;
    public String cardImg1;
    public String cardImg1_url;
    public String cardImg2;
    public String cardImg2_url;
    public String companyImg;
    public String companyImgUrl;
    public String userPhone;
    public String userImg;
}
