/*
 * Review-form payload holding goods and driver pictures, plus separate lists of star levels for
 * goods and truck reviews, each level carrying its own tags.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class EvaluateBaseData extends BaseData {

    public EvaluateBaseInfo data;

    public class EvaluateBaseInfo{
        public String goods_pic;
        public String driver_pic;
        public String driver_name;
        public List<ReviewTag> goods_review_tags;
        public List<ReviewTag> truck_review_tags;
    }

    /**
     * One star level with its description, grouping the tags listed under that level.
     */
    public class ReviewTag{
        public String star_desc;
        public String star;
        public List<TagListBean> tag_list;
    }

    public class TagListBean {
        //truck：车辆评价，goods：商品评价
        public String type;
        /**
         * Defaults to false; nothing in this class sets it.
         */
        public boolean isSelect;
        public String group_id;
        public String tag_id;
        public String tag_content;
    }

}
