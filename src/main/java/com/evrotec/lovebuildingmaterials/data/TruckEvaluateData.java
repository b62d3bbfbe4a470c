/*
 * Models a truck review payload: data carries truck_info, a list of review tags with per-tag
 * counts, and allow_review as an int flag. TruckInfo mixes vehicle specifications, GPS identifiers
 * with an update time, and driver details. Weights, sizes and driver_score are strings, while
 * driver_star and review_count are ints.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class TruckEvaluateData extends BaseData {

    public TruckEvaluateInfo data;

    public class TruckEvaluateInfo {
        public TruckInfo truck_info;
        public List<ReviewTags> review_tags_list;
        public int allow_review;
    }

    public class TruckInfo {
        public String truck_id;
        public String truck_number;
        public String truck_type;
        public String gps_vid;
        public String gps_vkey;
        /**
         * An int, whereas most other truck fields, including weights and dimensions, are strings.
         */
        public int review_count;
        public String state;
        public String province;
        public String load_weight;
        public String truck_weight;
        public String axle_number;
        public String emission_grade;
        public String truck_length;
        public String truck_width;
        public String truck_height;
        public String remark;
        public String gps_update_time;
        public String driver_pic;
        public String driver_score;
        public int driver_star;//司机评价星级
        public String driver_name;
        public String driver_mobile;
    }

    public class ReviewTags {
        public int review_count;
        public String tag_id;
        public String tag_content;
    }
}
