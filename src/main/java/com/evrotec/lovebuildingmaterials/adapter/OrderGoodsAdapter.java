/*
 * Shows an order's goods as read-only rows of two kinds. A goods row holds the thumbnail, name and
 * brand label; an attribute row holds the chosen attributes, quantity and price. The goods row
 * reuses the shopping-cart goods layout and hides the controls that only make sense for editing.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsBean;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

public class OrderGoodsAdapter extends BaseMultiItemQuickAdapter<FactoryGoodsBean, BaseViewHolder> {

    //item类型
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_ATT = 2;


    private Context context;
    private List<FactoryGoodsBean> factoryList;


    public OrderGoodsAdapter(Context context, List<FactoryGoodsBean> data) {
        super(data);
        addItemType(TYPE_GOODS, R.layout.item_shopcar_level_goods);
        addItemType(TYPE_ATT, R.layout.item_order_level_att);
        this.context = context;
        this.factoryList = data;
    }

    @Override
    protected void convert(BaseViewHolder holder, FactoryGoodsBean item) {
        switch (item.getItemType()) {
            case TYPE_GOODS:
                ImageLoaderUtil.showImg(item.goods_thumb, (ImageView) holder.getView(R.id.iv_img));
                // The selection checkbox from the shared cart layout is hidden here, and the brand
                // label appears only when brand_name is non-empty.
                holder.setText(R.id.tv_goods_title, StringUtils.checkStr(item.goods_name))
                        .setGone(R.id.cb_select_goods, false)
                        .setText(R.id.tv_goods_lable, StringUtils.checkStr(item.brand_name))//标签显示品牌
                        .setGone(R.id.tv_goods_lable, !TextUtils.isEmpty(item.brand_name));
                break;
            case TYPE_ATT:
                // getGoodsAttString is read twice: once for the text and once to hide the view
                // when it is empty. The market-price view is always hidden, and the quantity is
                // prefixed with "数量：", so goods_number 3 shows "数量：3".
                holder.setText(R.id.tv_att_name, StringUtils.checkStr(item.getGoodsAttString()))
                        .setGone(R.id.tv_att_name, !TextUtils.isEmpty(item.getGoodsAttString()))
                        .setGone(R.id.tv_att_marketprice, false)
                        .setText(R.id.tv_count, "数量：" + item.goods_number)
                        .setText(R.id.tv_price, item.showPriceStr());
                break;
        }
    }
}
