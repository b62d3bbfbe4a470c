package com.evrotec.lovebuildingmaterials.data;

/**
 * WeChat's oauth2/access_token reply: unionid on success, errmsg on failure (WeChat's own JSON, so
 * code and msg stay empty).
 */
public class WXLoginData extends BaseData {
    private String unionid;
    private String errmsg;

    public String getUnionid() {
        return unionid;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
