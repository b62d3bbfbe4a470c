/*
 * Section-list item for subcategories: one constructor wraps a CategorySubBean as content, the
 * other builds a header row with a label and headerId.
 */
package com.evrotec.lovebuildingmaterials.data;

import com.chad.library.adapter.base.entity.SectionEntity;

public class CategoryEntity extends SectionEntity<CategoryBeanData.CategorySubBean> {
    public String headerId;

    public CategoryEntity(CategoryBeanData.CategorySubBean categorySubBean) {
        super(categorySubBean);
    }

    public CategoryEntity(boolean isHeader, String header, String headerId) {
        super(isHeader, header);
        this.headerId = headerId;
    }
}
