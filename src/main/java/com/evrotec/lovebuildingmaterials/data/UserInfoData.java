/*
 * Wraps one UserInfo in a public data field with no accessors.
 */
package com.evrotec.lovebuildingmaterials.data;

public class UserInfoData extends BaseData {
    public UserInfo data;
}
