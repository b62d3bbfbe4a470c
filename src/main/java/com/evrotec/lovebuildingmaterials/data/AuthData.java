/*
 * Response wrapper whose data holds a single certify_tips string.
 */
package com.evrotec.lovebuildingmaterials.data;

public class AuthData extends BaseData {
    public AuthInfo data;

    public static class AuthInfo {
        public String certify_tips;

    }
}
