/*
 * Wraps data.check_store_min_buy, which gives a store id, whether that store's minimum order is
 * met, and the tip text.
 */
package com.evrotec.lovebuildingmaterials.data;

public class UpdataCountData extends BaseData {

    public UpdataCountBean data;

    public class StoreInfo {
        public String store_id;
        public boolean reach_min_buy;//是否满起订量
        public String reach_min_buy_tips;//起订量提示
    }

    public class UpdataCountBean {
        public StoreInfo check_store_min_buy;
    }
}
