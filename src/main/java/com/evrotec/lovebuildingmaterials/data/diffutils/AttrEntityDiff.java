/*
 * Compares two lists of AttrEntity for RecyclerView's DiffUtil. Items match by headerId, while
 * contents match only when both positions hold the very same object with equal isCheck and
 * isEnable. Null lists count as empty, and each comparison is logged.
 */
package com.evrotec.lovebuildingmaterials.data.diffutils;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.evrotec.lovebuildingmaterials.data.AttrEntity;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;

import java.util.List;

public class AttrEntityDiff extends DiffUtil.Callback{

    private List<AttrEntity> oldList;
    private List<AttrEntity> newList;

    public AttrEntityDiff(List<AttrEntity> oldList, List<AttrEntity> newList){
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        // Null lists report a size of zero, so DiffUtil never calls the item methods with a null
        // list.
        return oldList == null ?  0 : oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList == null ?  0 : newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {

        AttrEntity projectEntityBean1 = oldList.get(oldItemPosition);
        AttrEntity projectEntityBean2 = newList.get(newItemPosition);
        // TextUtils.equals treats two null headerIds as equal, so entries lacking a headerId all
        // match one another.
        boolean isSame =  TextUtils.equals(projectEntityBean1.headerId,projectEntityBean2.headerId);
        LogUtils.d("diff","areItemsTheSame=="+isSame);
        return isSame;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {

        AttrEntity projectEntityBean1 = oldList.get(oldItemPosition);
        AttrEntity projectEntityBean2 = newList.get(newItemPosition);
        LogUtils.d("diff","areContentsTheSame" + projectEntityBean1.equals(projectEntityBean2));
        // This is a reference comparison: two distinct objects return false here even when every
        // field is equal, so DiffUtil reports that item as changed.
        if (projectEntityBean1 != projectEntityBean2){
            LogUtils.d("diff","false0");
            return false;
        }
        if (projectEntityBean1.isCheck != projectEntityBean2.isCheck){
            LogUtils.d("diff","false1");
            return false;
        }
        if (projectEntityBean1.isEnable != projectEntityBean2.isEnable){
            LogUtils.d("diff","false2");
            return false;
        }
        return true;
    }


}
