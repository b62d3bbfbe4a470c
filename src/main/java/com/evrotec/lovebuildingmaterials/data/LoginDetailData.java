package com.evrotec.lovebuildingmaterials.data;

/**
 * login_info goes through its getter and setter, while login_mobile and need_register are read
 * directly.
 */
public class LoginDetailData {

    /*
    "login_info": {
            "user_id": 用户ID,
            "user_name": 用户名,
            "email": 邮箱,
            "mobile": 手机号,
            "user_icon": "头像",
            "user_money": 余额,
            "last_login": "最近登录时间",
            "last_login_remain_date": 0
            // last_login_remain_date: 账号连续登录的天数
        }
    */
    private UserInfo login_info;
    //                同手机验证码接口返回的字段一致
    public String login_mobile;//返回三方公司员工登录的员工用户手机号
    /**
     * An unset int stays 0, which reads the same as not needing registration.
     */
    public int need_register; //0不需要   1需要手机号为您开通应用账号

    public UserInfo getLogin_info() {
        return login_info;
    }

    public void setLogin_info(UserInfo login_info) {
        this.login_info = login_info;
    }
}
