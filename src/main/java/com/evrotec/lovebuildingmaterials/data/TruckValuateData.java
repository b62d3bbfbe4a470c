/*
 * Models review options grouped by star level. Each ReviewTag carries star text, a description and
 * its tags, and each TagListBean adds isSelect to track the user's choice on the client.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class TruckValuateData extends BaseData {

    public TruckValuateInfo data;

    public class TruckValuateInfo {
        public List<ReviewTag> review_tags_list;
    }

    public class ReviewTag {
        public String star;
        public String star_desc;
        public List<TagListBean> tag_list;
    }

    public class TagListBean {
        public String tag_id;
        public String tag_content;
        public String group_id;
        public String type;
        public boolean isSelect;//选中状态
    }
}
