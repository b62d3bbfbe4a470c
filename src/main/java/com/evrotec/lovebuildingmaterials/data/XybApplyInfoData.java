/*
 * Holds previously submitted application data: company name, credit code, a use_data int and a
 * nested ApplyInfo record. ApplyInfo carries the same kinds of facts as XybApplyBean under
 * different names, such as spouse_name instead of half_name and f_/s_ prefixes for the two
 * contacts. Copying between the two classes therefore needs a field-by-field mapping.
 */
package com.evrotec.lovebuildingmaterials.data;

public class XybApplyInfoData  extends BaseData{

    public XybApplyInfo data;

    /**
     * Non-static inner class; instances require an enclosing XybApplyInfoData.
     */
    public class XybApplyInfo {

        public String company_name;
        public String usci_code;
        public int use_data;
        public ApplyInfo apply_info;

    }

    /**
     * Referenced from XybApplyInfo.apply_info. It is also non-static, so it needs an enclosing
     * instance.
     */
    public class ApplyInfo {

        public String registered_capital;
        public String registered_date;
        public String bslcs_registered_date;
        public String enterprise_name;
        public String annual_income;
        public String living_address;
        public String living_province;
        public String living_city;
        public String living_district;
        public String living_status;
        public String cust_marriage;
        public String spouse_name;
        public String spouse_id_nbr;
        public String spouse_phone_nbr;
        /**
         * car_flag is an int, unlike the other values here, which are all strings.
         */
        public int car_flag;
        public String com_bpn;
        public String com_bemail;
        public String com_province;
        public String com_city;
        public String com_district;
        public String com_address;
        public String f_ctpsn_name;
        public String f_ctpsn_sex;
        public String f_relationship;
        public String f_ctpsn_province;
        public String f_ctpsn_city;
        public String f_ctpsn_district;
        public String f_ctpsn_address;
        public String f_ctpsn_phnbr;
        public String s_ctpsn_name;
        public String s_ctpsn_sex;
        public String s_relationship;
        public String s_ctpsn_province;
        public String s_ctpsn_city;
        public String s_ctpsn_district;
        public String s_ctpsn_address;
        public String s_ctpsn_phnbr;
        public String license_plate_nbr;
        public String card_name;
        public String card_no;
        public String card_bank_code;
        public String card_bank_name;
        public String card_phone;
        public String business_place_img;
        public String business_place_img_url;
        public String business_scope;
        public String usci;

    }
}
