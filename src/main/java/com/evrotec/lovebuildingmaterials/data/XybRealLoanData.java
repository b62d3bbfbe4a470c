/*
 * Holds calculate_res, a list of calculation rows, each with four string fields including a loan
 * number and a code.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class XybRealLoanData extends BaseData {

    public XybRealLoan data;

    public class XybRealLoan {
        public List<RealLoanBean> calculate_res;
    }

    public class RealLoanBean{

        public String ttl_acr_amt;
        public String ttl_acr_in;
        public String ximu_loan_no;
        public String code;
    }
}
