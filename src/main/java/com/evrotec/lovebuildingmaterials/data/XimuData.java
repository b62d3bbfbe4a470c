/*
 * Holds a phone number, two pre-step ids and a nested credit account record under data.
 */
package com.evrotec.lovebuildingmaterials.data;

public class XimuData extends BaseData {

    public XimuInfo data;

    /**
     * This is a non-static inner class, so each instance needs an enclosing XimuData, and code
     * outside must write outer.new XimuInfo().
     */
    public class XimuInfo {

        public String phone;
        public String preApplyId;
        public String preloginId;
        public AccountBean credit_account;

    }

    public class AccountBean {

        public String credit_account_id;
        public String user_id;
        public String id_number;
        public String cust_code;
        public String introduction_img_url;
        public String cf_apply_no;
        public String cf_amount;
        public int status;
        public String last_update_time;
        public String fclt_code;

    }
}
