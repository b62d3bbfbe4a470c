/*
 * Holds a withdrawal summary: a count kept as text and a list of records with amount, bank details
 * and dates.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class UserWithdrawData extends BaseData {

    public UserWithdrawInfo data;

    public static class UserWithdrawInfo {

        public String withdrawal_num;
        public List<WithdrawBean> withdrawal_list;

    }

    public static class WithdrawBean {

        public String id;
        public String user_id;
        public String add_date;
        public String deposit_money;
        public String bank_account_number;
        public String bank_account_name;
        public String bank_name;
        /**
         * Numeric status code; status_txt holds its text separately, and nothing here keeps the
         * two in step.
         */
        public int status;
        public String status_txt;
        public String add_time;
        public String type;

    }
}
