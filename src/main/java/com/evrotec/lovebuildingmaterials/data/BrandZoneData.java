/*
 * Brand zone model: data pairs one brand activity (logo, image, sale title, remaining seconds)
 * with a category list.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

/**
 * 品牌专区 的Data
 */
public class BrandZoneData extends BaseData {
    public BrandZoneInfo data;

    /**
     * Inner classes here are non-static, so each instance belongs to an enclosing BrandZoneData.
     */
    public class BrandZoneInfo{
        public BrandInfo brand_activity_info;
        public List<CategoryBean> category_list;
    }

    public class CategoryBean{
        public String cat_id;
        public String cat_name;
    }

    public class BrandInfo{
        public String act_id;
        public String act_name;
        public String brand_logo;
        public String act_img;
        public String act_sale_title;
        public long surplus_second; //剩余时间
    }
}
