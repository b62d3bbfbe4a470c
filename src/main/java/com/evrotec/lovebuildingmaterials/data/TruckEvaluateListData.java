/*
 * Wraps a truck review list: data holds truck_review_list, whose entries carry a review id,
 * content, reviewer name and date, all as strings.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class TruckEvaluateListData extends BaseData {

    public TruckEvaluateList data;


    public class TruckEvaluateList {
        public List<EvaluateBean> truck_review_list;
    }

    public class EvaluateBean {
        public String review_id;
        public String content;
        public String user_name;
        public String add_date;
    }
}
