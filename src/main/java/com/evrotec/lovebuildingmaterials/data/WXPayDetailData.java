/*
 * Stores seven payment parameters as plain strings behind getter and setter pairs. Every setter
 * assigns the value exactly as given, with no validation, trimming or conversion, so null and
 * empty values pass through unchanged.
 */
package com.evrotec.lovebuildingmaterials.data;

public class WXPayDetailData {

    private String wx_appid;
    private String wx_partnerid;
    private String wx_prepayid;
    private String wx_package;
    private String wx_noncestr;
    /**
     * The timestamp is kept as a String, so any caller that needs a number must parse it.
     */
    private String wx_timestamp;
    private String wx_sign;

    public String getWx_appid() {
        return wx_appid;
    }

    public void setWx_appid(String wx_appid) {
        this.wx_appid = wx_appid;
    }

    public String getWx_partnerid() {
        return wx_partnerid;
    }

    public void setWx_partnerid(String wx_partnerid) {
        this.wx_partnerid = wx_partnerid;
    }

    public String getWx_prepayid() {
        return wx_prepayid;
    }

    public void setWx_prepayid(String wx_prepayid) {
        this.wx_prepayid = wx_prepayid;
    }

    public String getWx_package() {
        return wx_package;
    }

    public void setWx_package(String wx_package) {
        this.wx_package = wx_package;
    }

    public String getWx_noncestr() {
        return wx_noncestr;
    }

    public void setWx_noncestr(String wx_noncestr) {
        this.wx_noncestr = wx_noncestr;
    }

    public String getWx_timestamp() {
        return wx_timestamp;
    }

    public void setWx_timestamp(String wx_timestamp) {
        this.wx_timestamp = wx_timestamp;
    }

    /**
     * Returns the stored value as is, or null if setWx_sign was never called.
     */
    public String getWx_sign() {
        return wx_sign;
    }

    public void setWx_sign(String wx_sign) {
        this.wx_sign = wx_sign;
    }


}
