/*
 * Holds one page of LoanBean items, with the page size, total count and page count.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class XybUseListData extends BaseData {

    public XybUseData data;

    public class XybUseData {
        public int page_size;
        public int total_num;
        public int totalPage;
        public List<LoanBean> loan_list;

    }
}
