package com.evrotec.lovebuildingmaterials.data;

/**
 * The QQ SDK's login result JSON; openid identifies the QQ account.
 */
public class QQLoginData {
    public String openid;
}
