/*
 * Binds a flat, mixed list of direct-delivery entries to four row layouts chosen by each entry's
 * itemType: factory headers, goods rows and two kinds of spacer. Factory rows show the store
 * image, name, tip text and distance. Goods rows show the image, the title and a price that
 * depends on whether the user is logged in. Spacer rows only get their layout, because convert
 * binds nothing for them.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.DirectSendData;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;

import java.util.List;

public class DirectSendAdapter extends BaseMultiItemQuickAdapter<DirectSendData.DirectSendGoodsInfo, BaseViewHolder> {

    /**
     * Item type codes read from each entry's itemType; every entry needs one of these values so
     * that a layout is registered for it.
     */
    public static final int TYPE_GOODS_SPACE = -1;
    public static final int TYPE_FAC = 0;
    public static final int TYPE_GOODS = 1;
    public static final int TYPE_SPACE = 2;

    private Context context;
    private List<DirectSendData.DirectSendGoodsInfo> factoryList;

    /**
     * The list goes to the base adapter, which displays it; the layouts registered here are then
     * looked up by each entry's itemType.
     */
    public DirectSendAdapter(Context context, List<DirectSendData.DirectSendGoodsInfo> factoryList) {
        super(factoryList);
        addItemType(TYPE_FAC, R.layout.item_directsend_level_fac);
        addItemType(TYPE_GOODS, R.layout.item_directsend_level_goods);
        addItemType(TYPE_GOODS_SPACE, R.layout.item_directsend_level_goods_space);
        addItemType(TYPE_SPACE, R.layout.item_directsend_level_space);

        this.context = context;
        this.factoryList = factoryList;
    }

    @Override
    protected void convert(BaseViewHolder helper, DirectSendData.DirectSendGoodsInfo item) {
        if(item.itemType ==TYPE_FAC){
            // 厂家
            ImageLoaderUtil.showImg(item.store_img, (ImageView) helper.getView(R.id.iv_thumb));
            helper
                    .setText(R.id.tv_factory_name, StringUtils.checkStr(item.store_name))
                    .setText(R.id.tv_factory_dec, StringUtils.checkStr(item.act_tips))
                    .setText(R.id.tv_factory_distance,StringUtils.checkStr(item.distance));
        }else if(item.itemType ==TYPE_GOODS){
            // 商品

            ImageLoaderUtil.showImg(item.goods_thumb, (ImageView) helper.getView(R.id.iv_thumb));
            // 判断是否已经登录，已登录显示真实价格和市场价格，未登录显示价格登录可见
            if(!BaseUtil.isLogin()){
                // When logged out, the price text becomes a login prompt and the market price view
                // is hidden.
                helper
                        .setText(R.id.tv_goods_title,StringUtils.checkStr(item.goods_name))
                        .setText(R.id.tv_price,"价格登录可见")
                        .setGone(R.id.tv_marketprice,false);
            }else{
                helper
                        .setText(R.id.tv_goods_title,StringUtils.checkStr(item.goods_name))
                        .setText(R.id.tv_price,item.showPriceStr())
                        .setText(R.id.tv_marketprice, Html.fromHtml(item.getMarketPriceStr()));
                // 市场价格加中划线
                TextView tv_marketprice = helper.getView(R.id.tv_marketprice);
                // Rows are recycled, so both branches set visibility. The market price shows with
                // a strike-through only when one exists; a null or empty value hides it.
                if(!TextUtils.isEmpty(item.market_price) ){
                    tv_marketprice.setVisibility(View.VISIBLE);
                    UIUtils.addCenterLine(tv_marketprice);
                }else {
                    tv_marketprice.setVisibility(View.GONE);
                }

            }
        }
    }
}
