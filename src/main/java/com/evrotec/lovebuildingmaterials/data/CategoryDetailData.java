/*
 * Serializable holder for a list of CategoryData, used as the payload of CategoryTotalData; the
 * list stays null until set.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryDetailData implements Serializable {
    private ArrayList<CategoryData> category_list;

    public ArrayList<CategoryData> getCategory_list() {
        return category_list;
    }

    public void setCategory_list(ArrayList<CategoryData> category_list) {
        this.category_list = category_list;
    }
}
