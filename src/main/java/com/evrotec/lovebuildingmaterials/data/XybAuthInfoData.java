/*
 * Holds one certification record, reached as data.cert_info, with identity, company, timestamp and
 * image fields, plus cert_result, cert_code and cert_result_desc. Unlike several sibling classes,
 * the nested types here are static, so they can be created without an enclosing instance.
 */
package com.evrotec.lovebuildingmaterials.data;

public class XybAuthInfoData extends BaseData {

    public XybAuthInfo data;

    public static class XybAuthInfo {

        public XybAuthInfoBean cert_info;

    }


    public static class XybAuthInfoBean {

        public String cert_id;
        public String user_id;
        public String id_name;
        public String id_nbr;
        public String phone_number;
        public String company_name;
        public String usci_code;
        public String update_time;
        public String add_time;
        public String id_card_front_img;
        public String id_card_back_img;
        public String usci_picture_img;
        public String fclt_type;
        public String cust_code;
        public String biopsy_picture_img;
        public String cert_result;
        public String cert_code;
        public String cert_result_desc;

    }
}
