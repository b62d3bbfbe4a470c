/*
 * Binds a mixed category list in which each CategoryViewBean's item type picks its layout. The
 * types are level titles, brand header and divider rows, brand grid cells, and subcategory cells
 * with an image. The constructor registers each type constant with its layout, and convert fills
 * only the views that each type's layout holds.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.CategoryViewBean;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class CategoryAdapter extends BaseMultiItemQuickAdapter<CategoryViewBean, BaseViewHolder> {

    //item类型
    public static final int TYPE_TITLE = 0;
    /**
     * Both brand-row types inflate the same layout and differ only in which part of it convert
     * shows.
     */
    public static final int TYPE_BRAN_TITLE = 11;
    public static final int TYPE_BRAND_LINE = 12;
    public static final int TYPE_BRAND = 1;
    public static final int TYPE_SUB = 2;


    private Context context;
    private List<CategoryViewBean> categoryList;


    public CategoryAdapter(Context context, List<CategoryViewBean> data) {
        super(data);
        addItemType(TYPE_TITLE, R.layout.item_category_level_title);
        addItemType(TYPE_BRAN_TITLE, R.layout.item_category_level_brand);
        addItemType(TYPE_BRAND_LINE, R.layout.item_category_level_brand);
        addItemType(TYPE_BRAND, R.layout.item_directsend_grid_text);
        addItemType(TYPE_SUB, R.layout.item_category_sub);
        this.context = context;
        this.categoryList = data;

    }

    @Override
    protected void convert(BaseViewHolder holder, CategoryViewBean item) {
        switch (item.getItemType()) {
            case TYPE_TITLE:
                holder.setText(R.id.tv_factory_name, StringUtils.checkStr(item.category_name));
                break;
            case TYPE_BRAN_TITLE:
                // On a brand header the bottom block is shown and the divider is hidden, since
                // setGone shows on true; the divider row below does the reverse.
                holder.setGone(R.id.llt_bottom, true)
                        .setGone(R.id.tv_brand_line, false);
                break;
            case TYPE_BRAND_LINE:
                holder.setGone(R.id.llt_bottom, false)
                        .setGone(R.id.tv_brand_line, true);
                break;
            case TYPE_BRAND:
                holder.setText(R.id.tv_grid_item_text, StringUtils.checkStr(item.brand_name));
                break;
            case TYPE_SUB:
                holder.setText(R.id.tv_text, StringUtils.checkStr(item.category_name));
                // Subcategory cells are the only type here that loads an image, taken from
                // cat_img.
                ImageLoaderUtil.showImg(item.cat_img, (ImageView) holder.getView(R.id.iv_img));
                break;
        }
    }
}
