/*
 * Collects one application form as flat public fields covering company details, car and housing,
 * marriage and spouse, living situation, income, bank card, two contacts and address codes. There
 * are no methods or checks, so any field may be null, and number-like values such as amounts and
 * dates stay strings.
 */
package com.evrotec.lovebuildingmaterials.data;

public class XybApplyBean {
    public String company_name;
    public String company_code;
    public String company_address;
    public String car_num;
    public String house_img;

    /**
     * Like marry_status, live_status, company_income and friend_relation, this code has a matching
     * _str field for its text, and the two are set independently.
     */
    public String company_type;
    public String company_type_str;
    public String company_creat_money;
    public String company_bslcs_date;
    public String company_creat_date;
    public String company_areaname;

    /**
     * hascar is the only int field; every other value here is a String.
     */
    public int hascar;
    public String marry_status;
    public String marry_status_str;
    public String half_name;
    public String half_id;
    public String half_phone;

    public String live_status;
    public String live_status_str;
    public String live_address;

    public String company_income;
    public String company_income_str;

    public String bank_name_id;
    public String bank_num;
    public String bank_name;
    public String bank_phone;
    public String bank_user;

    public String friend_relation;
    public String friend_relation_str;
    public String friend_areacode_city;
    public String friend_phone;
    public String friend_name;
    public String friend_sex;
    public String friend_areacode_province;
    public String friend_areacode_area;
    public String friend_address;
    public String friend_arename;

    /**
     * The second contact mirrors the first field for field, with a 2 suffix.
     */
    public String friend_relation2;
    public String friend_relation_str2;
    public String friend_areacode_city2;
    public String friend_phone2;
    public String friend_name2;
    public String friend_sex2;
    public String friend_areacode_province2;
    public String friend_areacode_area2;
    public String friend_address2;
    public String friend_arename2;

    public String live_areacode_province;
    public String live_areacode_city;
    public String live_areaname;
    public String live_areacode_area;

    public String company_areacode_province;
    public String company_areacode_city;
    public String company_areacode_area;
    public String company_phone;
    public String company_email;
    public String house_img_path;



}
