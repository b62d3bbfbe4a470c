/*
 * Binds home-page blocks of four kinds, with each HomeCommBean's type choosing the layout: big
 * image, titled image, small rounded image, and a sale-activity card. The sale card builds a
 * coloured subtitle as HTML from its title fragments and runs a countdown from the remaining
 * seconds. When the countdown ends, the card posts a tagged EventBus event so subscribers to that
 * tag can reload.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.iwgang.countdownview.CountdownView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.HomeNewData;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;

import java.util.List;

import org.simple.eventbus.EventBus;

public class HomeAdapter extends BaseMultiItemQuickAdapter<HomeNewData.HomeCommBean, BaseViewHolder> {

    //item类型
    public static final int TYPE_BIG_IMG = 1;
    public static final int TYPE_IMG_TITLE = 2;
    public static final int TYPE_IMG_LITTLE = 4;
    public static final int TYPE_SALE_BRAND = 3;


    private Context context;
    private List<HomeNewData.HomeCommBean> itemList;


    public HomeAdapter(Context context, List<HomeNewData.HomeCommBean> data) {
        super(data);
        addItemType(TYPE_BIG_IMG, R.layout.item_home_level_img);
        addItemType(TYPE_IMG_TITLE, R.layout.item_home_level_title);
        addItemType(TYPE_IMG_LITTLE, R.layout.item_home_level_img_little);
        addItemType(TYPE_SALE_BRAND, R.layout.item_home_level_sale);
        this.context = context;
        this.itemList = data;

    }

    @Override
    protected void convert(BaseViewHolder holder, HomeNewData.HomeCommBean item) {
        // Binding switches on the raw type field while the base class picks the layout through
        // getItemType, so the two must agree for the views looked up here to exist.
        switch (item.type) {
            case TYPE_BIG_IMG:
                ImageLoaderUtil.showImg(item.img, (ImageView) holder.getView(R.id.iv_img));
                break;
            case TYPE_IMG_LITTLE:
                ImageLoaderUtil.showRoundImg(item.img,
                        (ImageView) holder.getView(R.id.iv_img), 10);
                break;
            case TYPE_IMG_TITLE:
                ImageLoaderUtil.showImg(item.img, (ImageView) holder.getView(R.id.iv_img));
                break;
            case TYPE_SALE_BRAND:
                ImageLoaderUtil.showTopRoundImg(item.img, (ImageView) holder.getView(R.id.iv_sale_img), 10);
                CountdownView countdownView = (CountdownView) holder.getView(R.id.cv_count_down);
                StringBuffer sb = new StringBuffer();
                // A null or empty fragment list leaves the buffer empty, so the subtitle is set to
                // blank text.
                if (item.act_sale_title != null && !item.act_sale_title.isEmpty()) {
                    for (HomeNewData.ActSaleBean bean : item.act_sale_title) {
                        // Only fragments whose type is "text" contribute; any other type is
                        // skipped.
                        if (!TextUtils.equals(bean.type, "text")) {
                            continue;
                        }
                        if (TextUtils.isEmpty(bean.color)) {
                            sb.append(StringUtils.checkStr(bean.text));
                        } else {
                            // Fragments with a colour are wrapped in a font tag. For example,
                            // plain "Up to" followed by "50%" with colour #ff0000 builds "Up
                            // to<font color='#ff0000'>50%</font>". Html.fromHtml then renders the
                            // second part in that colour.
                            sb.append("<font color='").append(bean.color).append("'>").append(StringUtils.checkStr(bean.text)).append("</font>");
                        }

                    }
                }
                holder.setText(R.id.tv_sale_title, StringUtils.checkStr(item.act_name))
                        .setText(R.id.tv_sale_subtitle, Html.fromHtml(sb.toString()));
                //判断倒计时
                if (item.surplus_second > 0) {
                    countdownView.setVisibility(View.VISIBLE);
                    // The remaining time arrives in seconds and CountdownView takes milliseconds,
                    // so 90 becomes 90000. Each bind restarts the countdown from the current
                    // surplus_second value.
                    countdownView.start(item.surplus_second * 1000);
                    // The end listener is set again on every bind. On expiry it posts an empty
                    // string under the "LOGIN_SUCCESS" tag to trigger a refresh.
                    countdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                        @Override
                        public void onEnd(CountdownView cv) {
                            //倒计时结束，发送刷新事件
                            EventBus.getDefault().post("", "LOGIN_SUCCESS");
                        }
                    });
                } else {
                    // A remaining time of zero or less hides the countdown entirely.
                    countdownView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
