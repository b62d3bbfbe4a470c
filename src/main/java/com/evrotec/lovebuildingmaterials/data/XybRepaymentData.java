/*
 * Holds one page of repayment records with paging counts; each record has a date, a status and its
 * text, an amount and a list of voucher strings.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;
import java.util.List;

public class XybRepaymentData extends BaseData {
    public RepaymentData data;

    public class RepaymentData {
        public int page_size;
        public int total_num;
        public int totalPage;
        public List<RepaymentBean> repayment_list;
    }

    public class RepaymentBean {
        public String repay_date;
        public String status;
        public String repay_amount;
        public String status_txt;
        public ArrayList<String> transfer_voucher_list;
    }
}
