/*
 * Renders a sectioned list of goods attribute options, where header rows carry an attribute name
 * and item rows carry one selectable value from the wrapped data. Each option's colour comes from
 * its enable and check flags. setDiffList swaps in a new list by diffing it against the current
 * one, so changes animate instead of redrawing everything.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.DiffUtil;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.AttrEntity;
import com.evrotec.lovebuildingmaterials.data.diffutils.AttrEntityDiff;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class AttrGroupAdapter extends BaseSectionQuickAdapter<AttrEntity, BaseViewHolder> {


    private Context context;

    public AttrGroupAdapter(Context context, int layoutHeadResId, int layoutResId, List<AttrEntity> data) {
        super(layoutHeadResId, layoutResId, data);
        this.context = context;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, AttrEntity item) {
        // setGone shows the view when passed true, so every header except the one at adapter
        // position 0 gets a top line above it.
        helper.setText(R.id.tv_att_name, item.header)
                .setGone(R.id.tv_top_line, helper.getLayoutPosition() != 0 ? true : false);
    }

    @Override
    protected void convert(BaseViewHolder holder, AttrEntity item) {
        CheckedTextView checkedTextView = (CheckedTextView) holder.getView(R.id.tv_grid_item_text);
        if (item.isEnable) {
            //有效的选项
            //是否选中，选中为白色，未选中为黑色
            checkedTextView.setTextColor(context.getResources().getColor(item.isCheck ? R.color.white : R.color.color_3));
        } else {
            // Disabled options use the dimmed colour whatever their check flag, though the checked
            // state below is still applied.
            checkedTextView.setTextColor(context.getResources().getColor(R.color.color_b6_50));
        }
        holder.setText(R.id.tv_grid_item_text, StringUtils.checkStr(item.t.getGoods_attr_value()))
                .setChecked(R.id.tv_grid_item_text, item.isCheck);
    }

    public void setDiffList(List<AttrEntity> newData) {
        //刷新数据（带动画）
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new AttrEntityDiff(mData, newData));
        diffResult.dispatchUpdatesTo(this);
        // The diff is computed against the old mData, so mData must only be replaced after
        // calculateDiff has read it.
        this.mData = newData;
    }
}
