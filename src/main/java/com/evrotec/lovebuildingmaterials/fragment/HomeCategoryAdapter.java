/*
 * Binds a list of home category beans to the rows of an AdapterView, each showing the bean's image
 * through ImageLoaderUtil and its name. Rows are recycled: a holder kept in the view's tag caches
 * the child views, so findViewById runs only when a row is first inflated.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.HomeNewData;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;

import java.util.List;

/**
 * 根据首页分类标签展示分类栏目Adapter
 */

public class HomeCategoryAdapter extends BaseAdapter {

    private List<HomeNewData.HomeCommBean> categoryList;
    private Context context;
    private LayoutInflater layoutInflater;

    public HomeCategoryAdapter(Context context, List<HomeNewData.HomeCommBean> ityCategoryList) {
        this.context = context;
        this.categoryList = ityCategoryList;
        this.layoutInflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        // A null list counts as no rows.
        return (categoryList == null) ? 0 : categoryList.size();
    }

    @Override
    public Object getItem(int position) {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemViewHolder viewHolder;
        // A new row is inflated and its holder stored in the tag only when there is no view to
        // recycle.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_home_category, null);
            viewHolder = new GridItemViewHolder();
            viewHolder.llt_item_category = convertView.findViewById(R.id.llt_item_category);
            viewHolder.iv_cayegory_image = convertView.findViewById(R.id.iv_cayegory_image);
            viewHolder.tv_category_name = convertView.findViewById(R.id.tv_name);
            convertView.setTag(viewHolder);
        } else {
            // A recycled view already carries its holder, so no lookups are repeated.
            viewHolder = (GridItemViewHolder) convertView.getTag();
        }

        // Every bound field is set on each call, so a recycled row shows nothing left over from
        // its old position.
        HomeNewData.HomeCommBean productData = categoryList.get(position);
        //加载图片
        ImageLoaderUtil.showImg(productData.img, viewHolder.iv_cayegory_image);
        viewHolder.tv_category_name.setText(productData.name);
        return convertView;
    }

    /**
     * Caches the row's child views for reuse.
     */
    public class GridItemViewHolder {
        LinearLayout llt_item_category;
        ImageView iv_cayegory_image;
        TextView tv_category_name;
    }
}
