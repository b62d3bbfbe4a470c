/*
 * Response model for one repayment record, nested as data then order_bank_transfer_info, holding
 * order identifiers, transfer amount, status and text, remarks, date and a list of payment image
 * strings.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class BillRepaymentDetailData extends BaseData {
    public BillRepaymentDetail data;

    public static class BillRepaymentDetail {
        public RepaymentInfo order_bank_transfer_info;
    }

    public static class RepaymentInfo{
        public String user_id;
        public String type;
        public String user_remark;
        public String order_id;
        public String status_txt;
        public String checker_remark;
        public String order_sn;
        public String id;
        /**
         * A String here, while the repayment list model stores status as an int.
         */
        public String status;
        public String add_date;
        public String bank_transfer_amount;
        public List<String> pay_img_list;
    }
}
