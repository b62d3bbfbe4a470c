/*
 * Wraps a related-categories payload: data holds link_category, a list of CatBean entries, each
 * carrying a category id, a name and an image string.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.List;

public class ProductLinkCatData extends BaseData implements Serializable {

    public ProductLinkCatInfo data;

    public static class ProductLinkCatInfo implements Serializable {
        public List<CatBean> link_category;
    }


    public static class CatBean implements Serializable {
        public String cat_id;
        public String cat_name;
        public String cat_img;
    }
}
