/*
 * Renders the shopping cart as a flat multi-type list of factory rows, goods rows, attribute rows
 * and spacers, with each FactoryGoodsBean's item type picking its layout. Checkbox availability
 * depends on the adapter-wide delete flag and each row's reach_min_buy flag. In delete mode every
 * checkbox is enabled. Otherwise, rows with reach_min_buy false are disabled and get no checkbox
 * click registration, so the child-click handler never hears about them. Quantity and length
 * buttons on attribute rows are registered as child clicks for the hosting screen to handle.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.FactoryGoodsBean;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;

import java.util.List;

public class ShopCarGoodsAdapter extends BaseMultiItemQuickAdapter<FactoryGoodsBean, BaseViewHolder> {

    //item类型
    public static final int TYPE_FAC = 0;
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_ATT = 2;
    /**
     * Spacer rows have a layout registered, but convert binds nothing for them.
     */
    public static final int TYPE_SPACE = 3;


    private Context context;
    private List<FactoryGoodsBean> factoryList;
    private boolean isDelete = false;//是否处于删除状态

    public ShopCarGoodsAdapter(Context context, List<FactoryGoodsBean> data) {
        super(data);
        addItemType(TYPE_FAC, R.layout.item_shopcar_level_fac);
        addItemType(TYPE_GOODS, R.layout.item_shopcar_level_goods);
        addItemType(TYPE_ATT, R.layout.item_shopcar_level_att);
        addItemType(TYPE_SPACE, R.layout.item_shopcar_level_space);
        this.context = context;
        this.factoryList = data;
    }

    /**
     * Only stores the flag; the caller must refresh the list afterwards for rows already on screen
     * to pick up the new checkbox states.
     */
    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    @Override
    protected void convert(BaseViewHolder holder, FactoryGoodsBean item) {
        if (item.getItemType() == TYPE_FAC) {//工厂
            UIUtils.addLeftIcon(context, R.mipmap.icon_shop, 15, 15, 2, (TextView) holder.getView(R.id.tv_factory_name));
            holder.setText(R.id.tv_factory_name, StringUtils.checkStr(item.store_name))
                    .setChecked(R.id.cb_select_factory, item.isChecked)
                    .addOnClickListener(R.id.llt_tips);
            AppCompatCheckBox checkBox = holder.getView(R.id.cb_select_factory);
            //编辑状态，checkbox一直可用
            if (isDelete) {
                checkBox.setEnabled(true);
                holder.addOnClickListener(R.id.cb_select_factory);
                //判断是否起始金额
                if (item.reach_min_buy) {
                    holder.setGone(R.id.llt_tips, false);
                } else {
                    holder.setGone(R.id.llt_tips, true)
                            .setText(R.id.tv_factory_tips, StringUtils.checkStr(item.reach_min_buy_tips));

                }
                // Returning here skips the normal-mode rules below, so a factory below its minimum
                // keeps its checked flag and stays selectable while deleting.
                return;
            }
            //如果未超过起订金额则不可选、灰色
            if (item.reach_min_buy) {
                checkBox.setEnabled(true);
                holder.setGone(R.id.llt_tips, false)
                        .addOnClickListener(R.id.cb_select_factory);
            } else {
                // Outside delete mode, a factory below its minimum has its model checked flag
                // cleared and its checkbox disabled, and the minimum-order tips are shown.
                item.isChecked = false;
                checkBox.setEnabled(false);
                holder.setGone(R.id.llt_tips, true)
                        .setText(R.id.tv_factory_tips, StringUtils.checkStr(item.reach_min_buy_tips));

            }
        } else if (item.getItemType() == TYPE_GOODS) {//商品
            ImageLoaderUtil.showImg(item.goods_thumb, (ImageView) holder.getView(R.id.iv_img));
            holder.setText(R.id.tv_goods_title, StringUtils.checkStr(item.goods_name))
                    .setChecked(R.id.cb_select_goods, item.isChecked)
                    .setText(R.id.tv_goods_lable, StringUtils.checkStr(item.brand_name))//标签显示品牌
                    .setGone(R.id.tv_goods_lable, !TextUtils.isEmpty(item.brand_name))
                    .addOnClickListener(R.id.rlt_goods);

            AppCompatCheckBox checkBox = holder.getView(R.id.cb_select_goods);
            //编辑状态，checkbox一直可用
            if (isDelete) {
                checkBox.setEnabled(true);
                holder.addOnClickListener(R.id.cb_select_goods);
            } else {
                if (item.reach_min_buy) {
                    checkBox.setEnabled(true);
                    holder.addOnClickListener(R.id.cb_select_goods);
                } else {
                    checkBox.setEnabled(false);
                }
            }
        } else if (item.getItemType() == TYPE_ATT) {
            // The attribute line hides when its text is empty. The length controls and the
            // formatted goods_custom_val show only when goods_is_customized is above 0; otherwise
            // the length text is set empty. The minus and add buttons and the count and length
            // texts are all reported as child clicks, so the screen can change or edit them.
            holder.setText(R.id.tv_att_title, StringUtils.checkStr(item.getGoodsAttString()))
                    .setGone(R.id.tv_att_title, !TextUtils.isEmpty(item.getGoodsAttString()))
                    .setText(R.id.tv_price, item.showPriceStr())
                    .setChecked(R.id.cb_select_att, item.isChecked)
                    //切割商品
                    .setGone(R.id.llt_length, item.goods_is_customized > 0)
                    .setGone(R.id.tv_length, item.goods_is_customized > 0)
                    .setText(R.id.tv_goods_length, item.goods_is_customized > 0 ? StringUtils.formatPrice(item.goods_custom_val) : "")
                    //数量
                    .setText(R.id.tv_goods_count, item.goods_number + "")
                    .addOnClickListener(R.id.tv_length_minus)
                    .addOnClickListener(R.id.tv_length_add)
                    .addOnClickListener(R.id.tv_count_minus)
                    .addOnClickListener(R.id.tv_count_add)
                    .addOnClickListener(R.id.tv_goods_count)
                    .addOnClickListener(R.id.tv_goods_length);
            AppCompatCheckBox checkBox = holder.getView(R.id.cb_select_att);
            //编辑状态，checkbox一直可用
            if (isDelete) {
                checkBox.setEnabled(true);
                holder.addOnClickListener(R.id.cb_select_att);
            } else {
                if (item.reach_min_buy) {
                    checkBox.setEnabled(true);
                    holder.addOnClickListener(R.id.cb_select_att);
                } else {
                    checkBox.setEnabled(false);
                }
            }

        }

    }
}
