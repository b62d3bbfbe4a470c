/*
 * Shows a paged list of pre-sale goods that can be filtered by shipping region, category and
 * brand, each chosen from a popup grid under the filter bar. Requests are built in getSaleListData
 * and answered through the handler, which fills or extends saleList, updates the adapter's
 * load-more state and rebuilds the three filter sources from each first-page reply. Choosing a
 * filter stores its id and triggers a pull-to-refresh, so the list always restarts at page 1 with
 * every current filter in the query. The adapter, the item click handler and the handler all share
 * saleList.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.AdvanceSaleListData;
import com.evrotec.lovebuildingmaterials.data.ArrInfo;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.SalePopupGridView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class AdvanceSaleActivity extends BaseActivity {

    /**
     * 预售广场
     */

    @ViewInject(R.id.iv_no_data)
    private ImageView iv_no_data;
    //刷新控件
    @ViewInject(R.id.smart_refresh)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    /**
     * Built in init over saleList, so each change to saleList needs a notify or setNewData call
     * before the list redraws.
     */
    private BaseQuickAdapter mAdapter;
    @ViewInject(R.id.tv_send_address)
    private CheckedTextView tv_send_address;
    @ViewInject(R.id.fbl_bar)
    private FlexboxLayout fbl_bar;

    @ViewInject(R.id.tv_category)
    private CheckedTextView tv_category;
    @ViewInject(R.id.tv_brand)
    private CheckedTextView tv_brand;
    /**
     * Page sent in the next request: reset to 1 by a pull-to-refresh, raised by one before each
     * load-more request.
     */
    private int currPage = 1;
    private List<AdvanceSaleListData.AdvanceSaleInfo> saleList; //商品数据
    /**
     * The three filter ids start empty and are sent as empty query values (for example
     * "&region_id=") until the user picks an entry.
     */
    private String currAddressId = "";
    private String currCategoryId = "";
    private String currBrandId = "";
    @ViewInject(R.id.view_no_data)
    private View view_no_data;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Read from the launching intent and appended to the query unchanged, after a leading "&".
     */
    private String ad_link; //附加请求参数

    //弹框
    private SalePopupGridView salePopupGridView;
    /**
     * Also read by changeSelectText to know which tab's check state and label to update.
     */
    private int currSelectType = 0; //0 无，否则为所点击筛选项的 id
    //筛选数据源
    private List<ArrInfo> addressList = new ArrayList<>(); //发货地址
    private List<ArrInfo> categoryList = new ArrayList<>(); //商品类别
    private List<ArrInfo> brandList = new ArrayList<>(); //品牌
    /**
     * Shared between the open popup and its selectItem callback, which indexes into it by
     * position; it is refilled only when a new popup is opened.
     */
    private List<ArrInfo> showList = new ArrayList<>(); //展示数据源


    /**
     * Handles the replies from HttpResults; what tells a first-page reply (10066) from a
     * later-page reply (10067).
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // These codes must match the ones passed to getData in getSaleListData, or results
                // are never handled.
                case 10066:
                case 10067:
                    AdvanceSaleListData result = (AdvanceSaleListData) message.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (message.what == 10067 && currPage == 1) break;
                    // Page size is 20, so a reply with fewer than 20 goods is taken as the last
                    // page; for example 13 goods ends load-more at once.
                    if (result.isSuccess()) {
                        // A first page replaces the whole list and also rebuilds the filter
                        // choices.
                        if (currPage == 1) {
                            //刷新第一页成功
                            saleList.clear();
                            mRefreshLayout.finishRefresh();
                            saleList.addAll(result.data.goods_list);
                            mAdapter.setNewData(saleList);
                            if (result.data.goods_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            }
                            //设置值数据源
                            changeArrData(result.data);
                        } else {
                            // A later page is appended to the items already shown.
                            saleList.addAll(result.data.goods_list);
                            mAdapter.notifyDataSetChanged();
                            if (result.data.goods_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        }
                    } else {
                        ToastUtils.getInstance().showToast(result.getMsg());
                        // On failure a first page only stops the refresh spinner, while a later
                        // page ends load-more so no further page is asked for.
                        if (currPage == 1) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mAdapter.loadMoreEnd();
                        }
                    }
                    // Shows the empty-state view in place of the list whenever saleList ends up
                    // empty, on success or failure.
                    if (saleList.size() > 0) {
                        //有数据
                        view_no_data.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        view_no_data.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advance_list);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({R.id.iv_left, R.id.tv_send_address, R.id.tv_category, R.id.tv_brand})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_send_address:
            case R.id.tv_category:
            case R.id.tv_brand:
                showPupupList(view.getId());
                break;
        }
    }

    /**
     * Toggles the popup for one filter tab: if a popup is showing, it is dismissed; otherwise a
     * new one is built over that tab's choices, with the tab's current id passed in.
     */
    private void showPupupList(final int clickType) {
        // Dismissing here runs the dismiss listener set below, which unchecks the tabs.
        if (salePopupGridView != null && salePopupGridView.isShowing()) {
            if (salePopupGridView.isShowing()) {
                salePopupGridView.dismiss();
            }
        } else {
            // showList is refilled from the clicked tab's source so the callback's position maps
            // to the same entry the popup showed.
            showList.clear();
            String currId = "";
            switch (clickType) {
                case R.id.tv_send_address:
                    currId = currAddressId;
                    showList.addAll(addressList);
                    break;
                case R.id.tv_category:
                    currId = currCategoryId;
                    showList.addAll(categoryList);
                    break;
                case R.id.tv_brand:
                    currId = currBrandId;
                    showList.addAll(brandList);
                    break;
            }
            // Recorded before the popup opens so changeSelectText checks and relabels the right
            // tab.
            currSelectType = clickType;
            salePopupGridView = new SalePopupGridView(this, currId, showList, new SalePopupGridView.OnClickListener() {
                @Override
                public void selectItem(int position) {
                    switch (clickType) {
                        case R.id.tv_send_address:
                            // Stores the chosen entry's id for this tab only; the other two
                            // filters keep their values.
                            currAddressId = showList.get(position).id;
                            break;
                        case R.id.tv_category:
                            currCategoryId = showList.get(position).id;
                            break;
                        case R.id.tv_brand:
                            currBrandId = showList.get(position).id;
                            break;
                    }
                    // Relabels the tab with the chosen entry's title, then freshList starts a
                    // refresh that refetches page 1 with the new filter.
                    changeSelectText(false);
                    //重新刷新数据
                    freshList("");

                }
            });

            // Runs on every dismiss, by outside tap or by a second click on a tab, and clears the
            // checked state.
            salePopupGridView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    //消失了
                    changeSelectText(false);
                }
            });
            // The tab is checked before the popup is shown, so it appears pressed while the popup
            // is open.
            changeSelectText(true);
            salePopupGridView.show(fbl_bar, 75);
        }
    }

    /**
     * Unchecks all three tabs, then, for the tab in currSelectType, sets its label and checks it
     * only when isDown is true; with currSelectType 0 only the unchecking happens.
     */
    private void changeSelectText(boolean isDown) {
        tv_send_address.setChecked(false);
        tv_category.setChecked(false);
        tv_brand.setChecked(false);
        if (isDown) {
            switch (currSelectType) {
                case R.id.tv_send_address:
                    tv_send_address.setChecked(true);
                    tv_send_address.setText(getTitleName(currSelectType));
                    break;
                case R.id.tv_category:
                    tv_category.setChecked(true);
                    tv_category.setText(getTitleName(currSelectType));
                    break;
                case R.id.tv_brand:
                    tv_brand.setChecked(true);
                    tv_brand.setText(getTitleName(currSelectType));
                    break;
            }
        } else {
            switch (currSelectType) {
                case R.id.tv_send_address:
                    tv_send_address.setText(getTitleName(currSelectType));
                    break;
                case R.id.tv_category:
                    tv_category.setText(getTitleName(currSelectType));
                    break;
                case R.id.tv_brand:
                    tv_brand.setText(getTitleName(currSelectType));
                    break;
            }
        }

    }

    /**
     * Looks up the entry whose id equals the tab's current filter id and returns its title_name;
     * if none matches, such as before any data has loaded, the tab's default label is returned
     * instead; any other id gives "".
     */
    private String getTitleName(int selectType) {
        switch (selectType) {
            case R.id.tv_send_address:
                //发货地址
                for (ArrInfo arrInfo : addressList) {
                    if (TextUtils.equals(currAddressId, arrInfo.id)) {
                        return arrInfo.title_name;
                    }
                }
                return "发货地";

            case R.id.tv_category:
                //类
                for (ArrInfo arrInfo : categoryList) {
                    if (TextUtils.equals(currCategoryId, arrInfo.id)) {
                        return arrInfo.title_name;
                    }
                }
                return "分类";

            case R.id.tv_brand:
                //品牌
                for (ArrInfo arrInfo : brandList) {
                    if (TextUtils.equals(currBrandId, arrInfo.id)) {
                        return arrInfo.title_name;
                    }
                }
                return "品牌";

        }
        return "";
    }

    /**
     * saleList is created before the adapter because the adapter is built over it; the last step
     * fetches page 1 with the loading dialog shown.
     */
    private void init() {
        saleList = new ArrayList<>();
        tv_title.setText(StringUtils.checkStr(getIntent().getStringExtra("title"), "预售专区"));
        ad_link = getIntent().getStringExtra("link_val");
        tv_nodata_desc.setText("预售准备中，敬请期待");
        //下拉刷新
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 makes the request use code 10066, so the reply replaces the
                // list.
                currPage = 1;
                getSaleListData(false);
            }
        });
        //商品列表
        mAdapter = new BaseQuickAdapter<AdvanceSaleListData.AdvanceSaleInfo, BaseViewHolder>(R.layout.item_advance_sale, saleList) {
            @Override
            protected void convert(BaseViewHolder helper, AdvanceSaleListData.AdvanceSaleInfo item) {
                ImageLoaderUtil.showImg(item.goods_thumb, (ImageView) helper.getView(R.id.iv_product_picture));
                helper.setText(R.id.tv_product, StringUtils.checkStr(item.goods_name))
                        .setText(R.id.tv_goods_brand, StringUtils.checkStr(item.brand_name))
                        .setGone(R.id.tv_goods_brand, !TextUtils.isEmpty(item.brand_name))
                        .setText(R.id.tv_progressbar_text, StringUtils.checkStr(item.advance_sale_progress_describe))
                        .setImageResource(R.id.iv_ziying, item.is_self_support == 1 ? R.mipmap.icon_lable_myself : R.mipmap.icon_lable_third);
                if (TextUtils.isEmpty(item.store_region_name)) {
                    helper.setGone(R.id.tv_address, false);
                } else {
                    helper.setGone(R.id.tv_address, true)
                            .setText(R.id.tv_address, StringUtils.checkStr(item.store_region_name));
                    // The region icon is added each time the row is bound with a region.
                    UIUtils.addLeftIcon(mContext, R.mipmap.icon_address_gray, 9, 12, 2, (TextView) helper.getView(R.id.tv_address));
                }
                ((ProgressBar) helper.getView(R.id.progressbar)).setProgress(item.advance_sale_progress_ratio);
                if (!BaseUtil.isLogin()) {
                    helper.setText(R.id.tv_goos_price, "价格登录可见").setGone(R.id.tv_goos_shop_price, false);
                } else {
                    // The market price row is shown only when market_price is not empty.
                    helper.setText(R.id.tv_goos_price, item.showPriceStr());
                    if (TextUtils.isEmpty(item.market_price)) {
                        helper.setGone(R.id.tv_goos_shop_price, false);
                    } else {
                        helper.setGone(R.id.tv_goos_shop_price, true)
                                .setText(R.id.tv_goos_shop_price, "¥ " + StringUtils.checkStr(item.market_price));
                        UIUtils.addCenterLine((TextView) helper.getView(R.id.tv_goos_shop_price));
                    }
                }
            }
        };
        // The adapter is bound to the RecyclerView before the load-more listener is attached to
        // that same view.
        mAdapter.bindToRecyclerView(recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //点击商品详情
                AdvanceSaleListData.AdvanceSaleInfo item = saleList.get(position);
                Intent intent = new Intent(AdvanceSaleActivity.this, ProductDetailActivity.class);
                intent.putExtra("productId", item.goods_id);
                intent.putExtra("productName", item.goods_name);
                startActivity(intent);
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request so it asks for the next page; a page above 1 is sent
                // with code 10067.
                currPage++;
                getSaleListData(false);
            }
        }, recycleview);
        getSaleListData(true);

    }


    /**
     * 获取预售
     */
    private void getSaleListData(boolean isShowLoading) {
        // Builds the GET query from the session key, the three filter ids, the page and a fixed
        // page size of 20, then appends ad_link if present.
        StringBuffer params = new StringBuffer();
        params.append("sess_key=").append(BaseUtil.getSesskey())
                .append("&region_id=").append(currAddressId)
                .append("&cat_id=").append(currCategoryId)
                .append("&brand_id=").append(currBrandId)
                .append("&page=").append(currPage)
                .append("&page_size=20");
        if (!TextUtils.isEmpty(ad_link)) {
            params.append("&").append(ad_link);
        }
        String url = Config.getUrlGet("goods", "advanceSaleGoodsList", params.toString());
        // isShowLoading is true only for the first load from init; refresh and load-more rely on
        // their own indicators.
        new HttpResults(this, handler, isShowLoading, "正在加载中...").getData(url, HttpResults.HTTPGET, new AdvanceSaleListData(), null, currPage == 1 ? 10066 : 10067);
    }

    /**
     * Event bus subscriber for "fresh_apply_list", also called directly after a filter change;
     * autoRefresh starts the refresh animation and runs the onRefresh listener set in init.
     */
    @Subscriber(tag = "fresh_apply_list")
    public void freshList(String fresh) {
        mRefreshLayout.autoRefresh();
    }

    /**
     * Event bus subscriber that closes this screen when "CLOSE_RELATIVE_ACTIVITY" is posted.
     */
    @Subscriber(tag = "CLOSE_RELATIVE_ACTIVITY")
    public void close(String close) {
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages already queued for the handler so none are handled once the screen is
        // gone.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * 设置下拉框筛选值
     */
    private void changeArrData(AdvanceSaleListData.AdvanceSaleData data) {
        // With null data the three filter lists keep their previous contents.
        if (data == null) {
            return;
        }
        // Each list is cleared and refilled, so choices missing from the new reply disappear; a
        // stored id with no match makes getTitleName fall back to the default label.
        addressList.clear();
        for (AdvanceSaleListData.RegionInfo regionInfo : data.region_list) {
            addressList.add(new ArrInfo(regionInfo.region_id, regionInfo.region_name, regionInfo.title_name));
        }
        categoryList.clear();
        for (AdvanceSaleListData.CatInfo catInfo : data.cat_list) {
            categoryList.add(new ArrInfo(catInfo.cat_id, catInfo.cat_name, catInfo.title_name));
        }
        brandList.clear();
        for (AdvanceSaleListData.BrandInfo brandInfo : data.brand_list) {
            brandList.add(new ArrInfo(brandInfo.brand_id, brandInfo.brand_name, brandInfo.title_name));
        }
    }
}
