/*
 * Holds an account's total and balance amounts and its status, all as strings.
 */
package com.evrotec.lovebuildingmaterials.data;

public class XybStateData extends BaseData {
    public XybStateBean data;

    public class XybStateBean {
        public String total_amount;
        public String account_status;
        public String balance_amount;
    }
}
