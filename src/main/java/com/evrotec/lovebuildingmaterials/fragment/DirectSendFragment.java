/*
 * Shows a paged, three-column grid of stores, each followed by its goods, which the user can
 * filter by category, brand and sort order chosen from a popup under the filter bar.
 * getFactorytData posts the current filter ids, page number, page size 20 and the saved location.
 * The reply reaches handler, which flattens store_list into goodsList with processData and
 * rebuilds the popup option lists with changeArrData. Pull-to-refresh, login and logout events,
 * the retry button and popup choices reset currPage to 1 and reload. Load-more raises currPage,
 * and a failed later page lowers it again.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.factorysend.FactoryZoneActivity;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.ArrInfo;
import com.evrotec.lovebuildingmaterials.data.DirectSendData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.SalePopupGridView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.managers.AmapLocationBean;
import com.evrotec.lovebuildingmaterials.managers.AmapManager;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class DirectSendFragment extends BaseFragment {

    /**
     * Option lists for the three popups, rebuilt from every successful reply by changeArrData;
     * they stay empty until the first reply arrives.
     */
    private List<ArrInfo> sortList = new ArrayList<>();
    private List<ArrInfo> categoryList = new ArrayList<>();
    private List<ArrInfo> brandList = new ArrayList<>();

    /**
     * Copy of the option list behind the popup being opened; selectItem reads it by position, and
     * showPupupList clears and refills it before each new popup.
     */
    private List<ArrInfo> showList = new ArrayList<>();
    /**
     * 1-based page sent as "page"; page 1 replaces the rows, any later page appends to them.
     */
    private int currPage = 1;
    /**
     * Filter ids sent with every request; an empty id matches no option, so getTitleName falls
     * back to the button's default label.
     */
    private String currSortId = "";
    private String currCatId = "";
    private String currBrandId = "";

    /**
     * View id of the bar button whose popup was last opened, so changeSelectText knows which
     * button to update; 0 matches no button until a popup is first shown.
     */
    private int currSelectType = 0;

    /**
     * Flattened rows for the adapter; the same instance is handed to it, so clearing and adding in
     * place is what it displays, and the span lookup and click listener index it by position.
     */
    private ArrayList<DirectSendData.DirectSendGoodsInfo> goodsList;

    @ViewInject(R.id.fbl_bar)
    private FlexboxLayout fbl_bar;

    @ViewInject(R.id.tv_category)
    private CheckedTextView tv_category;

    @ViewInject(R.id.tv_brand)
    private CheckedTextView tv_brand;

    @ViewInject(R.id.tv_sort)
    private CheckedTextView tv_sort;

    @ViewInject(R.id.sp_refresh)
    private SmartRefreshLayout mRefreshLayout;

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    @ViewInject(R.id.ll_empty)
    private LinearLayout ll_empty;

    private DirectSendAdapter mAdapter;
    private SalePopupGridView salePopupGridView;

    private Activity context;

    public static DirectSendFragment newInstance() {
        return new DirectSendFragment();
    }


    /**
     * Handles the replies coded 10059 (page 1) and 10060 (a later page), the codes passed to
     * http.getData in getFactorytData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10059:
                case 10060:
                    DirectSendData response = (DirectSendData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10060 && currPage == 1) break;
                    if (response.isSuccess()) {
                        // Page 1 rebuilds the whole list; fewer than 20 stores means the last
                        // page, matching the page_size of 20 that is sent. For example, 12 stores
                        // ends loading, while 20 allows another request.
                        if (currPage == 1) {
                            goodsList.clear();
                            mRefreshLayout.finishRefresh();
                            processData(response.data.store_list);
                            mAdapter.setNewData(goodsList);
                            if (response.data.store_list.size() < 20)
                                mAdapter.loadMoreEnd();
                        } else {
                            processData(response.data.store_list);
                            mAdapter.notifyDataSetChanged();
                            if (response.data.store_list.size() < 20)
                                mAdapter.loadMoreEnd();
                            else
                                mAdapter.loadMoreComplete();
                        }
                        // The option lists are refreshed from every successful page, not only page
                        // 1.
                        changeArrData(response.data);
                    } else {
                        ToastUtils.getInstance().showToast(response.getMsg());
                        if (currPage == 1) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            // Undoes the increment from onLoadMoreRequested, so the next load-more
                            // asks for the same page again.
                            currPage -= 1;
                            mAdapter.loadMoreFail();
                        }


                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_directsend, container,
                false);
        // Injection must happen before init, which uses the injected views.
        ViewUtils.inject(this, view);
        context = getActivity();
        init();
        return view;
    }


    private void init() {
        // Fresh lists are made before the adapter is created, so the adapter receives this
        // goodsList instance.
        showList = new ArrayList<>();
        goodsList = new ArrayList<>();

        mRefreshLayout.setRefreshHeader(new AjcHeader(context));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            //刷新数据
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                currPage = 1;
                getFactorytData(false);
            }
        });

        // Three columns, so three goods rows fill one grid row.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        recycleview.setLayoutManager(manager);
        mAdapter = new DirectSendAdapter(context, goodsList);
        recycleview.setAdapter(mAdapter);
        mAdapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int position) {
                // Store headers (type 0) and "more" rows (type 2) span all three columns, while
                // goods (1) and fillers (-1) take one. For example, a store with 2 goods gives
                // header 3, goods 1+1, one filler 1, then more 3.
                int type = goodsList.get(position).getItemType();
                return type == 0 || type == 2 ? 3 : 1;
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {///数据加载
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request; the handler lowers it again on failure.
                currPage += 1;
                getFactorytData(false);
            }
        }, recycleview);
        // 设置item点击监听
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int
                    position) {
                Intent intent = new
                        Intent();
                // Only store headers and goods open a screen; filler and "more" rows do nothing on
                // click.
                int itemType = goodsList.get(position).itemType;
                switch (itemType) {
                    case 0:///店铺信息
                        intent.setClass(context, FactoryZoneActivity.class);
                        intent.putExtra("store_id", goodsList.get(position).store_id);
                        startActivity(intent);

                        break;
                    case 1:
                        intent.setClass(context, ProductDetailActivity.class);
                        intent.putExtra("productName", goodsList.get(position).goods_name);
                        intent.putExtra("productId", goodsList.get(position).goods_id);
                        startActivity(intent);
                        break;
                }
            }
        });

        // First load, page 1, with the loading indicator shown.
        getFactorytData(true);
    }

    @OnClick({R.id.tv_category, R.id.tv_sort, R.id.tv_brand, R.id.tv_tryagain})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_category:
            case R.id.tv_brand:
            case R.id.tv_sort:
                // All three bar buttons share one toggle, which opens or closes that button's
                // popup.
                showPupupList(v.getId());
                break;
            case R.id.tv_tryagain:
                // Retry reloads page 1 with the current filters.
                freshData("");
                break;
            default:
                break;
        }
    }


    private void showPupupList(final int clickType) {
        // A tap while a popup is showing only dismisses it, and its dismiss listener unchecks the
        // button; otherwise a new popup is built on each open.
        if (salePopupGridView != null && salePopupGridView.isShowing()) {
            if (salePopupGridView.isShowing()) {
                salePopupGridView.dismiss();
            }
        } else {
            showList.clear();
            // The current id for the tapped button is handed to the popup together with its
            // options.
            String currSelectId = "";
            switch (clickType) {
                case R.id.tv_category:
                    currSelectId = currCatId;
                    showList.addAll(categoryList);
                    break;
                case R.id.tv_brand:
                    currSelectId = currBrandId;
                    showList.addAll(brandList);
                    break;
                case R.id.tv_sort:
                    currSelectId = currSortId;
                    showList.addAll(sortList);
                    break;

            }
            // Set before changeSelectText(true) so that the tapped button is the one checked and
            // relabelled.
            currSelectType = clickType;
            // Sort options use the list layout, while category and brand use the grid. The
            // listener captures clickType, so a choice sets the matching filter id, relabels the
            // button and reloads page 1.
            salePopupGridView = new SalePopupGridView(getActivity(), clickType == R.id.tv_sort ? SalePopupGridView.TYPE_LIST : SalePopupGridView.TYPE_GRID, currSelectId, showList, new SalePopupGridView.OnClickListener() {
                @Override
                public void selectItem(int position) {
                    switch (clickType) {
                        case R.id.tv_category:
                            currCatId = showList.get(position).id;
                            break;
                        case R.id.tv_brand:
                            currBrandId = showList.get(position).id;
                            break;
                        case R.id.tv_sort:
                            currSortId = showList.get(position).id;
                            break;

                    }
                    changeSelectText(false);
                    freshData("");
                }
            });

            salePopupGridView.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    changeSelectText(false);
                }
            });

            changeSelectText(true);
            // Shown against the filter bar fbl_bar.
            salePopupGridView.show(fbl_bar, 75);


        }
    }

    /**
     * Sets the checked state and label of the button recorded in currSelectType: true while its
     * popup opens, false on a choice or on dismiss.
     */
    private void changeSelectText(boolean selectted) {
        switch (currSelectType) {
            case R.id.tv_category:
                tv_category.setChecked(selectted);
                tv_category.setText(getTitleName(currSelectType));
                break;
            case R.id.tv_brand:
                tv_brand.setChecked(selectted);
                tv_brand.setText(getTitleName(currSelectType));
                break;
            case R.id.tv_sort:
                tv_sort.setChecked(selectted);
                tv_sort.setText(getTitleName(currSelectType));
                break;
        }
    }

    /**
     * Returns the title_name of the option whose id equals the button's current id. If none
     * matches, for example when the id is empty or the lists are not yet loaded, it returns that
     * button's default label.
     */
    private String getTitleName(int clickType) {
        switch (clickType) {
            case R.id.tv_category:
                for (ArrInfo info : categoryList) {
                    if (TextUtils.equals(currCatId, info.id)) {
                        return info.title_name;
                    }
                }
                return "分类";
            case R.id.tv_brand:
                for (ArrInfo info : brandList) {
                    if (TextUtils.equals(currBrandId, info.id)) {
                        return info.title_name;

                    }
                }
                return "品牌";
            case R.id.tv_sort:
                for (ArrInfo info : sortList) {
                    if (TextUtils.equals(currSortId, info.id)) {
                        return info.title_name;

                    }
                }
                return "综合";

        }
        // Reached only for an id that is none of the three buttons.
        return "";

    }

    /**
     * Rebuilds the three option lists as ArrInfo(id, name, title_name); a null data leaves the old
     * lists in place.
     */
    private void changeArrData(DirectSendData.DirectSendInfo data) {
        if (data == null)
            return;

        sortList.clear();
        for (DirectSendData.SortInfo sortInfoex : data.sort_list) {
            ArrInfo arrInfo = new ArrInfo(sortInfoex.sort_id, sortInfoex.sort_name, sortInfoex.title_name);
            sortList.add(arrInfo);
        }
        categoryList.clear();
        for (DirectSendData.CatInfo sortInfoex : data.cat_list) {
            ArrInfo arrInfo = new ArrInfo(sortInfoex.cat_id, sortInfoex.cat_name, sortInfoex.title_name);
            categoryList.add(arrInfo);
        }
        brandList.clear();
        for (DirectSendData.BrandInfo sortInfoex : data.brand_list) {
            ArrInfo arrInfo = new ArrInfo(sortInfoex.brand_id, sortInfoex.brand_name, sortInfoex.title_name);
            brandList.add(arrInfo);
        }
    }


    /**
     * Appends, for each store, one header row (type 0) with the store fields, one type 1 row per
     * good carrying both store and goods fields, filler rows (type -1), then one type 2 row. The
     * caller clears goodsList first for page 1.
     */
    private void
    processData(List<DirectSendData.DirectSendFactoryInfo> list) {
        for (DirectSendData.DirectSendFactoryInfo info : list) {
            DirectSendData.DirectSendGoodsInfo storeinfo = new DirectSendData.DirectSendGoodsInfo();
            storeinfo.itemType = 0;
            storeinfo.store_id = info.store_id;
            storeinfo.store_address = info.store_address;
            storeinfo.store_name = info.store_name;
            storeinfo.store_img = info.store_img;
            storeinfo.act_tips = info.act_tips;
            storeinfo.distance = info.distance;
            goodsList.add(storeinfo);

            for (DirectSendData.DirectSendGoodsInfo goods : info.goods_list) {
                DirectSendData.DirectSendGoodsInfo item = new
                        DirectSendData.DirectSendGoodsInfo();
                item.itemType = 1;
                item.store_id = info.store_id;
                item.store_address = info.store_address;
                item.store_name = info.store_name;
                item.store_img = info.store_img;
                item.act_tips = info.act_tips;
                item.distance = info.distance;

                item.goods_thumb = goods.goods_thumb;
                item.goods_id = goods.goods_id;
                item.goods_name = goods.goods_name;
                item.price = goods.price;
                item.shop_price = goods.shop_price;
                item.market_price = goods.market_price;
                item.measure_unit = goods.measure_unit;
                item.goods_unit = goods.goods_unit;
                goodsList.add(item);
            }
            // Pads only stores with 1 or 2 goods up to three cells, so the "more" row starts a new
            // grid row. For example, 1 good adds 2 fillers, while 0 goods or 3 or more goods add
            // none.
            int itemcount = info.goods_list.size();
            if (itemcount > 0 && itemcount < 3) {///站位图
                for (int i = 0; i < 3 - itemcount; i++) {
                    DirectSendData.DirectSendGoodsInfo studio = new DirectSendData.DirectSendGoodsInfo();
                    studio.itemType = -1;
                    goodsList.add(studio);
                }
            }

            DirectSendData.DirectSendGoodsInfo moreItem = new
                    DirectSendData.DirectSendGoodsInfo();
            // The "more" row closes each store's block at full width.
            moreItem.itemType = 2;
            goodsList.add(moreItem);
        }
    }


    private void getFactorytData(boolean showLoading) {///请求工厂信息
        String actionUrl = Config.getUrlPost("Store", "storeList");
        Params params = new Params();
        // The location is read as JSON from shared preferences under "SP_LOCATION"; when it parses
        // to no bean, lon and lat are left out of the request.
        String obj = SharedPreferencesUtil.getData(context, "SP_LOCATION", "").toString();
        AmapLocationBean amapLocationBean = new Gson().fromJson(obj, AmapLocationBean.class);
        if (amapLocationBean != null) {
            params.put("lon", amapLocationBean.lon);
            params.put("lat", amapLocationBean.lat);
        }
        params.put("sort_id", currSortId);///排序ID
        params.put("brand_id", currBrandId);//品牌ID
        params.put("cat_id", currCatId);//产品品类ID
        params.put("page", currPage + "");
        params.put("page_size", "20");

        HttpResults http = new
                HttpResults(context, handler, showLoading, "正在获取数据...");
        // The reply code is fixed at send time: 10059 for page 1, otherwise 10060, so the handler
        // can drop a later page that comes back after a reload.
        http.getData(actionUrl, HttpResults.HTTPPOST, new DirectSendData(), params,
                currPage == 1 ? 10059 : 10060);

    }


    /**
     * Event-bus handler for login; it ignores its argument and reloads page 1 without the loading
     * indicator.
     */
    @Subscriber(tag = "LOGIN_SUCCESS")
    public void freshData(String aa) {
        currPage = 1;
        getFactorytData(false);
    }


    /**
     * Logout reloads the same way as login.
     */
    @Subscriber(tag = "LOGIN_OUT")
    public void loginoutfreshData(String aa) {
        freshData("");
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again, it only asks AmapManager for a location; the list
        // itself is not reloaded here.
        if (!hidden) {
            AmapManager.getInstance().getLocation("");

        }
    }

}
