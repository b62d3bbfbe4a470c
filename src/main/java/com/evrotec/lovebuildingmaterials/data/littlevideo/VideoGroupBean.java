package com.evrotec.lovebuildingmaterials.data.littlevideo;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo;

import java.util.ArrayList;

/**
 * A group of goods (group_list of VideoGroupGoodsData): the first level of the bind-goods list,
 * its goods (goods_list) are the expandable second level.
 */
public class VideoGroupBean extends AbstractExpandableItem<BaseGoodsListInfo> implements MultiItemEntity {
    public String tpl_name;
    public ArrayList<BaseGoodsListInfo> goods_list;
    private boolean is_checked;

    public String getTpl_name() {
        return tpl_name;
    }

    public boolean is_checked() {
        return is_checked;
    }

    public void set_checked(boolean checked) {
        is_checked = checked;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    /** VideoBindGoodsAdapter.TYPE_ONE. */
    @Override
    public int getItemType() {
        return 1;
    }
}
