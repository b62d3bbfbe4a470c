/*
 * Wraps the login response and exposes its login detail payload through a getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class LoginData extends BaseData {

    //    {"status":0,"msg":"登录成功","data":{"login_info":{}}}
    private LoginDetailData data;

    public LoginDetailData getData() {
        return data;
    }

    public void setData(LoginDetailData data) {
        this.data = data;
    }
}
