/*
 * Category tree model: data holds top-level categories, each with child subcategories and
 * recommended brands. The detail and top-level category classes are non-static inner classes,
 * while the brand and subcategory beans are static.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.List;

/**
 * 分类的数据实体
 */
public class CategoryBeanData extends BaseData {

    public CategoryBeanDetail data;

    public class CategoryBeanDetail {
        public List<CategoryBean> category_list;
    }

    public class CategoryBean {

        public String category_id;
        public String category_name;
        public String parent_id;
        public String cat_img;

        public List<CategorySubBean> clild_list;
        public List<CategoryBrandBean> recommend_brand_list;
    }

    public static class CategoryBrandBean {
        public String brand_id;
        public String brand_name;

    }

    /**
     * The only Serializable bean here; CategoryEntity wraps it as section content.
     */
    public static class CategorySubBean implements Serializable{
        public String category_id;
        public String category_name;
        public String parent_id;
        public String cat_img;

    }

}
