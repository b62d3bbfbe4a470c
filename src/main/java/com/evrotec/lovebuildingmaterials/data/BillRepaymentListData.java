/*
 * Response model for a page of repayment records: data holds the record list and a separate
 * repayment_num count.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class BillRepaymentListData extends BaseData{
    public BillRepaymentInfo data;

    public static class BillRepaymentInfo{
        public List<RepaymentBean> repayment_list;
        public int repayment_num;
    }

    public static class RepaymentBean{
        public String id;
        public String order_id;
        public String order_sn;
        public String user_id;

        public String bank_transfer_amount;
        public String type;
        public String user_remark;
        /**
         * An int here, unlike the String status in the detail model; status_txt sits beside it.
         */
        public int status;
        public String status_txt;

        public String add_date;
    }
}
