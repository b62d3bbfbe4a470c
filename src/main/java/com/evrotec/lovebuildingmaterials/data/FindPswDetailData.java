/*
 * Holds a flag and a mobile number behind private fields; the boolean getter keeps the field name,
 * giving isIs_new_mobile.
 */
package com.evrotec.lovebuildingmaterials.data;

public class FindPswDetailData {

    private boolean is_new_mobile;
    private String mobile;

    public boolean isIs_new_mobile() {
        return is_new_mobile;
    }

    public void setIs_new_mobile(boolean is_new_mobile) {
        this.is_new_mobile = is_new_mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
