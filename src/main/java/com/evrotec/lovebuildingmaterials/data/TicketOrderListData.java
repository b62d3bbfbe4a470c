/*
 * Models an invoice list payload: data holds the invoice entries and their count. Each
 * TicketOrderInfo carries a numeric state next to state_txt, company and mailing details, a
 * can_cancel flag, and isShowAll, a local display flag.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class TicketOrderListData extends BaseData {

    public TicketOrderListDetailData data;

    public class TicketOrderListDetailData {
        public List<TicketOrderInfo> invoice_list;
        public int invoice_count;
    }

    public class TicketOrderInfo {
        public String invoice_id;
        public String add_time;
        /**
         * state is an int while state_txt holds text; nothing here derives one from the other.
         */
        public int state;
        public String invoice_amount;
        public String tax_num;
        public String company_register_bank;
        public String receive_name;
        public String receive_phone;
        public String receive_address;
        public String state_txt;
        public String checker_remark;
        public String remark;
        public boolean can_cancel;
        public String user_id;
        public String company_name;
        public String company_register_bank_no;
        public String company_register_phone;
        public String company_register_address;
        public String invoice_type;

        public boolean isShowAll;//是否显示全部
    }
}
