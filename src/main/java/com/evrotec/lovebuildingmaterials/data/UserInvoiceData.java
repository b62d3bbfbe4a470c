/*
 * Models a user's invoice title: data holds the company billing details, a can_modify int flag and
 * a confirmation message. Both nested types are inner classes.
 */
package com.evrotec.lovebuildingmaterials.data;

public class UserInvoiceData extends BaseData {
    public UserInvoiceInfo data;

    public class UserInvoiceInfo {
        public UserInvoiceBean invoice_title_info;
        public int can_modify;
        public String confirm_msg;
    }

    public class UserInvoiceBean {
        public int invoice_title_id;
        public int status;
        public String company_name;
        public String tax_id;
        public String reg_address;
        public String bank_name;
        public String bank_number;
        public String reg_tel;
        public String tips;
    }

}
