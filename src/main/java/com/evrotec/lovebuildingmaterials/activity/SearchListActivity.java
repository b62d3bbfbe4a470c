/*
 * Lists goods matching a keyword, or extra query parameters passed in as ad_link, twenty per page
 * with pull-to-refresh and load-more. Both gestures only set currPage and call getListData, which
 * builds a GET url and tags the request SEARCH_LIST for page 1 or SEARCH_MORE otherwise. The
 * handler then replaces or appends goodsList, ends the refresh or load-more state and toggles the
 * empty view. The adapter works on goodsList itself, so that list is always changed in place.
 * Prices shown depend on login state, which is why a LOGIN_SUCCESS event reloads from the first
 * page.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo;
import com.evrotec.lovebuildingmaterials.data.ProductListData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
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
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 搜索列表 页面
 */
public class SearchListActivity extends BaseActivity {

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    @ViewInject(R.id.iv_no_data)
    private ImageView iv_no_data;

    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;

    @ViewInject(R.id.sw_refresh)
    private SmartRefreshLayout mRefreshLayout;

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_right_icon)
    private ImageView iv_right_icon;

    @ViewInject(R.id.view_no_data)
    private View view_no_data;

    /**
     * Shared with mAdapter, which reads it directly; item and child clicks look goods up here by
     * position.
     */
    private ArrayList<BaseGoodsListInfo> goodsList;//商品列表
    private BaseQuickAdapter mAdapter;

    private String keyWord;//搜索关键字
    /**
     * Query fragment appended to the request as is, without encoding.
     */
    private String adLink;//跳转链接
    /**
     * The 1-based page last requested. When it is 1, the page-1 response replaces the list
     * instead of appending to it.
     */
    private int currPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // Either extra may be absent; an empty keyword sends no keyword parameter, and an empty
        // adLink adds nothing.
        keyWord = getIntent().getStringExtra("keyWord");
        adLink = getIntent().getStringExtra("ad_link");
        tv_title.setText(StringUtils.checkStr(keyWord));
        iv_right_icon.setVisibility(View.VISIBLE);
        iv_right_icon.setImageResource(R.mipmap.icon_cart);
        tv_nodata_desc.setText("没有搜索到相关产品");
        goodsList = new ArrayList<>();
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull always restarts at page 1, so the reply is tagged SEARCH_LIST and
                // replaces the list.
                currPage = 1;
                getListData(false);
            }
        });
        mAdapter = new BaseQuickAdapter<BaseGoodsListInfo, BaseViewHolder>(R.layout.item_product_category_list, goodsList) {
            @Override
            protected void convert(BaseViewHolder helper, BaseGoodsListInfo item) {
                // The brand field is hidden when brand_name is empty; is_self_support 1 picks the
                // own-store label and any other value the third-party one. The cart button is
                // registered as a child view, so taps on it go to the child click listener rather
                // than the item listener.
                helper.setText(R.id.tv_name, StringUtils.checkStr(item.goods_name))
                        .setGone(R.id.tv_brand, TextUtils.isEmpty(item.brand_name) ? false : true)
                        .setText(R.id.tv_brand, StringUtils.checkStr(item.brand_name))
                        .setImageResource(R.id.iv_ziying, item.is_self_support == 1 ? R.mipmap.icon_lable_myself : R.mipmap.icon_lable_third)//1是自营 0非自营
                        .addOnClickListener(R.id.iv_shopcart);
                ImageLoaderUtil.showRoundImg(item.goods_img, (ImageView) helper.getView(R.id.iv_img), 15);
                // Items without sale_icon hide the tag image, so a recycled row does not keep an
                // earlier item's icon.
                if (TextUtils.isEmpty(item.sale_icon)) {
                    helper.setGone(R.id.iv_tag_img, false);
                } else {
                    helper.setGone(R.id.iv_tag_img, true);
                    ImageLoaderUtil.showImg(item.sale_icon, (ImageView) helper.getView(R.id.iv_tag_img), R.mipmap.icon_sale_list);
                }
                // Logged-out users see the price_unlogin text, with the cash row and market price
                // hidden and blanked.
                if (!BaseUtil.isLogin()) {
                    helper.setText(R.id.tv_price, getString(R.string.price_unlogin))
                            .setGone(R.id.llt_cash, false)
                            .setVisible(R.id.tv_market_price, false)
                            .setText(R.id.tv_market_price, "");
                } else {
                    // A finance_price of 0 shows only the goods price; any other value puts the
                    // finance price in front and moves the goods price into the cash row.
                    if (item.finance_price == 0) {
                        helper.setText(R.id.tv_price, Html.fromHtml(item.getGoodsPriceStr()))
                                .setGone(R.id.llt_cash, false);
                    } else {
                        helper.setText(R.id.tv_price, Html.fromHtml(item.getFinancePrice()))
                                .setText(R.id.tv_cash_price, item.getGoodsPriceStr())
                                .setGone(R.id.llt_cash, true);
                    }
                    // An empty market_price hides the field and clears it, so a reused row keeps
                    // no old value.
                    if (TextUtils.isEmpty(item.market_price)) {
                        helper.setVisible(R.id.tv_market_price, false)
                                .setText(R.id.tv_market_price, "");
                    } else {
                        helper.setVisible(R.id.tv_market_price, true).setText(R.id.tv_market_price, Html.fromHtml(item.getMarketPriceStr()));
                        UIUtils.addCenterLine((TextView) helper.getView(R.id.tv_market_price));
                    }
                }
            }
        };
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is advanced before the request; a failed reply steps it back, so the
                // next load-more asks for the same page.
                currPage++;
                getListData(false);
            }
        }, recycleview);
        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(SearchListActivity.this, ProductDetailActivity.class);
                intent.putExtra("productName", goodsList.get(position).goods_name);
                intent.putExtra("productId", goodsList.get(position).goods_id);
                startActivity(intent);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(SearchListActivity.this, ProductDialogActivity.class);
                intent.putExtra("product_id", goodsList.get(position).goods_id);
                startActivity(intent);
            }
        });
        // Shows the refresh header and, through the listener above, loads page 1.
        mRefreshLayout.autoRefresh();
    }

    @OnClick({R.id.iv_left, R.id.iv_right_icon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_right_icon://购物车
                // CLOSE_RELATIVE_ACTIVITY closes SearchActivity and this page through their
                // subscribers; the value 3 goes out under MAIN_ACTIVE before this page finishes.
                EventBus.getDefault().post("", "CLOSE_RELATIVE_ACTIVITY");
                EventBus.getDefault().post(3, "MAIN_ACTIVE");
                finish();
                break;
        }
    }

    /**
     * 获取商品列表
     */
    private void getListData(boolean isShowProgress) {
        StringBuffer param = new StringBuffer();
        // For page 2 and keyword "tile" the query reads page=2&page_size=20, then sess_key with
        // the session key, then &keyword=tile; the keyword is URL-encoded while adLink is appended
        // raw after an "&".
        param.append("page=").append(currPage).append("&page_size=").append(20)
                .append("&sess_key=").append(BaseUtil.getSesskey());
        if (!TextUtils.isEmpty(keyWord)) {
            param.append("&keyword=").append(Uri.encode(keyWord));
        }
        if (!TextUtils.isEmpty(adLink)) {
            param.append("&").append(adLink);
        }
        String url = Config.getUrlGet("Goods", "goodsSearch", param.toString());
        ProductListData data = new ProductListData();
        // The response comes back on handler with what set to SEARCH_LIST (SEARCH_MORE for a later
        // page).
        new HttpResults(SearchListActivity.this, handler, isShowProgress, null).getData(url, HttpResults.HTTPGET, data, null, currPage == 1 ? SEARCH_LIST : SEARCH_MORE);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SEARCH_LIST:
                case SEARCH_MORE:
                    ProductListData data = (ProductListData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == SEARCH_MORE && currPage == 1) break;
                    if (data.isSuccess()) {
                        // Page 1 replaces the list; fewer than 20 items, say 13, means there is no
                        // next page, so load-more is ended at once.
                        if (currPage == 1) {//刷新
                            goodsList.clear();
                            mRefreshLayout.finishRefresh();
                            goodsList.clear();
                            goodsList.addAll(data.data.goods_list);
                            mAdapter.setNewData(goodsList);//刷新
                            if (data.data.goods_list.size() < 20) {//没有更多数据了
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            // A later page is appended; a full page of 20 leaves load-more open,
                            // so if the last page holds exactly 20, one more request returns an
                            // empty page and only then ends it.
                            goodsList.addAll(data.data.goods_list);
                            mAdapter.notifyDataSetChanged();
                            if (data.data.goods_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        }
                    } else {
                        ToastUtils.getInstance().showToast(data.getMsg());
                        // A failed refresh just stops the spinner and keeps the old list; a failed
                        // later page steps currPage back and marks load-more failed so it can be
                        // retried.
                        if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        } else if (currPage > 1) {
                            currPage--;
                            mAdapter.loadMoreFail();
                        }
                    }
                    // The empty view is decided from the whole list after every reply, so a failed
                    // first load also shows it and hides the refresh layout.
                    if (goodsList.size() > 0) {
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

    /**
     * Posted by this page's own cart button, so it closes this page as well as SearchActivity; the
     * argument is unused.
     */
    @Subscriber(tag = "CLOSE_RELATIVE_ACTIVITY")
    public void close(String aliFaceStatus) {
        finish();
    }

    /**
     * 登录成功事件
     *
     * @param aliFaceStatus
     */
    @Subscriber(tag = "LOGIN_SUCCESS")
    public void LoginSuccess(String aliFaceStatus) {
        // Reloads from page 1 so rows switch from the logged-out price text to real prices.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending messages and dropping the handler keeps a late reply from updating a
        // destroyed page.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Request codes picked by currPage in getListData; both are handled by the same branch in
     * handleMessage.
     */
    private final int SEARCH_LIST = 10001;
    private final int SEARCH_MORE = 10002;
}
