/*
 * Lists goods for binding to a video as expandable groups, telling group header rows
 * (VideoGroupBean) and goods rows (BaseGoodsListInfo) apart by item type. Both kinds expose their
 * checkbox as a child click, so the hosting screen can toggle a whole group or a single goods
 * item. The header arrow shows whether its group is expanded.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoGroupBean;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;

import java.util.List;

public class VideoBindGoodsAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    //item类型
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    private Context context;

    public VideoBindGoodsAdapter(Context context, List<MultiItemEntity> data) {
        super(data);
        addItemType(TYPE_ONE, R.layout.item_video_bind_goods_one);
        addItemType(TYPE_TWO, R.layout.item_video_bind_goods_two);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        switch (item.getItemType()) {
            case TYPE_ONE:
                // The casts rely on every TYPE_ONE item being a VideoGroupBean and every TYPE_TWO
                // item a BaseGoodsListInfo; any other pairing throws ClassCastException.
                VideoGroupBean groupBean = (VideoGroupBean) item;
                holder.setText(R.id.tv_goods_area, groupBean.getTpl_name())
                        .setImageResource(R.id.iv_updown, groupBean.isExpanded() ? R.mipmap.icon_arrow_up : R.mipmap.icon_arrow_down)
                        .setChecked(R.id.cb_group, groupBean.is_checked())
                        .addOnClickListener(R.id.cb_group);
                break;
            case TYPE_TWO:
                BaseGoodsListInfo goodsListInfo = (BaseGoodsListInfo) item;
                // The goods layout's checkbox is shown and its cart icon hidden, turning the row
                // into a selection row.
                holder.setGone(R.id.cb_select, true)
                        .setGone(R.id.iv_cart, false)
                        .addOnClickListener(R.id.cb_select);
                holder.setText(R.id.tv_goods_title, goodsListInfo.goods_name)
                        .setChecked(R.id.cb_select, goodsListInfo.is_checked)
                        .setText(R.id.tv_goods_price, Html.fromHtml(goodsListInfo.getGoodsPriceStr()));
                ImageLoaderUtil.showImg(goodsListInfo.goods_img, (ImageView) holder.getView(R.id.iv_img));
                break;
        }
    }
}
