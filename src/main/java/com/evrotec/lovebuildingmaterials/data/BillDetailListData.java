/*
 * Wraps a bill's dispatch list: each entry carries product identity, attributes, dispatched
 * quantity and unit, and formats its own unit price.
 */
package com.evrotec.lovebuildingmaterials.data;

import android.text.TextUtils;

import java.util.List;

/**
 * 账单的清单
 */
public class BillDetailListData extends BaseData {


    public BillDetailListInfo data;

    public static class BillDetailListInfo{
        public List<BillProductBean> dispatch_detail_list;

    }

    public static class BillProductBean{
        public String product_sn;
        public String product_name;
        public String product_price;
        public String product_attr_name;
        public String dispatch_num;
        public String unit;

        /**
         * Replaces the plain getter: product_price 8.5 with unit " m " yields "¥ 8.5/m"; unit must
         * not be null, since trim runs on it before the emptiness check.
         */
        public String getProduct_price(){
            StringBuffer sb = new StringBuffer("¥ ");
            sb.append(product_price);
            if (!TextUtils.isEmpty(unit.trim())){
                sb.append("/").append(unit.trim());
            }
            return sb.toString();
        }
    }
}
