/*
 * Flat row model for a category screen: brand or category fields plus currFirstPos, with the
 * layout type fixed at construction and returned by getItemType.
 */
package com.evrotec.lovebuildingmaterials.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class CategoryViewBean implements MultiItemEntity {
    public String brand_id;
    public String brand_name;
    public String category_id;
    public String category_name;
    public String parent_id;
    public String cat_img;
    public int currFirstPos;
    public int itemType;

    public CategoryViewBean(int itemType){
        this.itemType=itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
