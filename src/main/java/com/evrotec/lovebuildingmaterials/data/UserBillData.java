/*
 * Models an account bill summary: data holds the balance, previous and current month repayment
 * dates and amounts, the frozen amount with its explanation, an explain URL and payment voucher
 * tip texts. TipsBean is a separate title and description item with checked and usable flags. All
 * nested types are static, so they can be created without an enclosing instance.
 */
package com.evrotec.lovebuildingmaterials.data;

public class UserBillData extends BaseData {
    public UserBillInfo data;

    public static class UserBillInfo {
        public String balance;
        public String prev_month_date;
        public String prev_month_repayment_amount;
        public String curr_month_date;
        public String curr_month_repayment_amount;
        public String receivable_explain_url;
        public String frozen_amount_explain;
        public String freeze_amount;
        public TipsInfo payment_voucher_txt;
    }

    public static class TipsInfo {
        public String order_title;
        public String order_desc;
        public String bill_title;
        public String bill_desc;
    }

    public static class TipsBean {
        public String desc;
        public String title;
        public boolean isChecked;
        public boolean isCanUse;
    }
}
