/*
 * Backs a grid of icon tiles, each showing a drawable, a label and an optional count badge.
 * getView uses the view-holder pattern: a newly inflated cell caches its child views in an
 * ImageViewHolder stored as the view's tag. Recycled cells reuse that tag, so findViewById runs
 * once per cell. setData replaces the contents in place and notifies the grid.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.GridViewItemBean;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class GridViewMineAdapter extends BaseAdapter {

    private List<GridViewItemBean> data;

    private Context context;

    public GridViewMineAdapter(Context context, List<GridViewItemBean> data) {
        this.data = data;
        this.context = context;
    }

    public GridViewMineAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
    }

    public void setData(List<GridViewItemBean> list) {
        // Clears and refills the existing list object instead of swapping the reference. With the
        // two-argument constructor, this changes the caller's own list too.
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Guards against a null list, which only the two-argument constructor can leave in place.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id stays tied to a slot rather than to a particular tile
        // after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageViewHolder imageViewHolder = null;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_comm_gridview, null);

            imageViewHolder = new ImageViewHolder();

            imageViewHolder.imageView = convertView.findViewById(R.id.iv_img);
            imageViewHolder.text = convertView.findViewById(R.id.tv_text);
            imageViewHolder.tv_count = convertView.findViewById(R.id.tv_count);

            convertView.setTag(imageViewHolder);
        } else {
            // A recycled cell already carries its holder, so the three child views are not looked
            // up again.
            imageViewHolder = (ImageViewHolder) convertView.getTag();
        }
        GridViewItemBean dataBean = data.get(position);
        ImageLoaderUtil.showDrawable(dataBean.drawable, imageViewHolder.imageView);
        imageViewHolder.text.setText(StringUtils.checkStr(dataBean.text));
        // The badge shows only for positive counts. For example, num 3 shows "3", while zero or a
        // negative value hides the badge.
        if (dataBean.num > 0) {
            imageViewHolder.tv_count.setVisibility(View.VISIBLE);
            imageViewHolder.tv_count.setText(dataBean.num + "");
        } else {
            imageViewHolder.tv_count.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ImageViewHolder {
        ImageView imageView;
        TextView text;
        TextView tv_count;
    }
}
