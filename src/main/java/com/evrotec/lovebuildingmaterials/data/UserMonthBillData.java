/*
 * Models one monthly bill: begin and end times as longs, monthly income, pay and balance amounts
 * as strings, repayment details, filter tags and a list of receivable entries. Only OrderItemBean
 * is Serializable, so a single entry can be passed on its own, but UserBillInfo cannot. Each
 * entry's amount is a double, while the monthly totals are strings.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.List;

public class UserMonthBillData extends BaseData {
    public UserBillInfo data;

    public static class UserBillInfo {
        public long bill_begin_time;
        public long bill_end_time;
        public String month_income_amount;
        public String month_pay_amount;
        public String month_balance;
        public String receivable_month;
        public String receivable_num;
        public String repayment_deadline;
        public String export_to_excel;
        public List<BillTagBean> filter_tag_list;
        public List<OrderItemBean> receivable_list;
    }

    public static class OrderItemBean implements Serializable {
        public String title;
        public String date;
        public double amount;
        public String dispatch_code;
        public int action_type;
        public String app_code;
        public String action_type_icon;
        public String action_desc;
    }

    public static class BillTagBean {
        public String tag_id;
        public String tag_name;
    }
}
