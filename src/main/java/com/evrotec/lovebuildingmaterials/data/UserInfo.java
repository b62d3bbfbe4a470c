/*
 * Holds the signed-in user's profile. Identity and display fields are private with getters only,
 * while the session, certification, company papers and support_ flags are public fields that any
 * caller can read or write directly.
 */
package com.evrotec.lovebuildingmaterials.data;

/**
 * The signed-in user (login_info of the login replies, data of user/getUserInfo); kept as JSON in
 * SP_USER_INFO by BaseUtil.saveUserInfo.
 */
public class UserInfo {
    private String user_id;
    private String mobile_phone;
    private String manage_mobile_phone;
    private String headimg;
    private String city_name;
    private String user_rank_name;
    private int star;

    /**
     * Unlike the getter-only fields above, this and every field below can be changed in place on a
     * loaded UserInfo.
     */
    public String session_key;
    public String show_name;
    public String inviter;
    /** 1 company, 2 person, 3 company (see AuthStep2Activity). */
    public int user_type;
    /** 0 not certified, 1 submitted, 2 certified. */
    public int certify_status;
    public int is_dealers;
    public int pay_point_to_cash;
    public String company_name;
    public String contacts_name;
    public String zhizhao;
    public String face_card;
    public String back_card;
    public boolean support_ximu_credit;
    public boolean support_ximu_baoli;
    public boolean support_dk_baoli;
    public boolean support_lx_baoli;
    public boolean support_fd_baoli;

    /**
     * These getters only read; no setter exists for any private field.
     */
    public String getUser_id() {
        return user_id;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public String getManage_mobile_phone() {
        return manage_mobile_phone;
    }

    public String getHeadimg() {
        return headimg;
    }

    public String getCity_name() {
        return city_name;
    }

    public String getUser_rank_name() {
        return user_rank_name;
    }

    public int getStar() {
        return star;
    }
}
