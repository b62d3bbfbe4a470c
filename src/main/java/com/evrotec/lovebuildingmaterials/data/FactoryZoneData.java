/*
 * Factory zone response whose data holds one store's details and a category list, each entry
 * giving a title, id and name.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

/**
 * 厂家专区接口
 */

public class FactoryZoneData extends BaseData {
    public FactoryZoneInfo data;

    public class FactoryZoneInfo {
        public FactoryInfo store_info;
        public List<CategoryBean> cat_list;

    }

    /**
     * The same store fields as a store entry in DirectSendData, but with no goods list.
     */
    public class FactoryInfo {
        public String store_id;
        public String store_name;
        public String distance;
        public String act_tips;
        public String store_address;
        public String store_img;

    }

    public class CategoryBean {
        public String title_name;
        public String cat_id;
        public String cat_name;
    }
}
