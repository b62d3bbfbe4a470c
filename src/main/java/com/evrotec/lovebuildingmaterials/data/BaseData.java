package com.evrotec.lovebuildingmaterials.data;

import android.text.TextUtils;

/**
 * Common response envelope {"code":"1","msg":"..."}; every response class extends it and adds its
 * own data field. Code "1" is success, "-10000" an expired session (see HttpResults).
 */
public class BaseData {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSuccess() {
        return TextUtils.equals("1", code);
    }
}
