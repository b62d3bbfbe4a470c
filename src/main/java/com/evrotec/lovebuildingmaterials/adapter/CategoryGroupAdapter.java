/*
 * Draws a sectioned category picker and highlights the current selection. A header turns main red
 * when its headerId equals the stored headerId. A subcategory cell turns main red when its
 * category_id equals the stored subId. The constructor sets the stored pair and setCurrIds
 * replaces it, then redraws every row so stale highlights clear.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.CategoryBeanData;
import com.evrotec.lovebuildingmaterials.data.CategoryEntity;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class CategoryGroupAdapter extends BaseSectionQuickAdapter<CategoryEntity, BaseViewHolder> {


    private Context context;
    private String headerId;
    private String subId;

    public CategoryGroupAdapter(Context context, String headerId, String subId, int layoutHeadResId, int layoutResId, List<CategoryEntity> data) {
        super(layoutHeadResId, layoutResId, data);
        this.context = context;
        this.headerId = headerId;
        this.subId = subId;
    }

    @Override
    protected void convertHead(BaseViewHolder helper, CategoryEntity item) {
        // Every header hides its top line here, including the first one.
        helper.setGone(R.id.tv_top_line, false);
        TextView textView = (TextView) helper.getView(R.id.tv_att_name);
        textView.setText(StringUtils.checkStr(item.header));
        // An empty stored headerId never highlights, even when the header's own headerId is also
        // empty.
        if (TextUtils.isEmpty(headerId) || !TextUtils.equals(headerId, item.headerId)) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.color_3));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.main_red));
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, CategoryEntity item) {
        CategoryBeanData.CategorySubBean goodsAttr = item.t;
        CheckedTextView checkedTextView = (CheckedTextView) holder.getView(R.id.tv_grid_item_text);
        checkedTextView.setText(StringUtils.checkStr(goodsAttr.category_name));
        // TextUtils.equals treats two nulls as equal, so a null subId highlights any subcategory
        // whose category_id is also null.
        if (!TextUtils.equals(subId, goodsAttr.category_id)) {
            checkedTextView.setTextColor(ContextCompat.getColor(context, R.color.color_3));
        } else {
            checkedTextView.setTextColor(ContextCompat.getColor(context, R.color.main_red));
        }
    }

    public void setCurrIds(String headerId, String subId) {
        this.headerId = headerId;
        this.subId = subId;
        // A full notifyDataSetChanged is used because both the old and the new selection can sit
        // anywhere in the list.
        notifyDataSetChanged();
    }
}
