/*
 * Shows the user's collected goods as a paged list with pull-to-refresh and load-more. A refresh
 * resets currPage to 1 and a load-more request advances it, and both go through getListData, whose
 * server reply comes back on handler. The handler replaces goodsList for page 1 or appends to it
 * for later pages, settles the refresh header and load-more footer, and swaps between the list and
 * the empty view. Tapping a row opens the product detail screen and tapping the cart icon opens a
 * product dialog, both keyed by goods_id.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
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
import com.evrotec.lovebuildingmaterials.data.ProductCollectListData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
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

public class UserCollectActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_no_data)
    private ImageView iv_no_data;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    @ViewInject(R.id.view_no_data)
    private View view_no_data;

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.sw_refresh)
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Built in init over goodsList; the click handlers read goodsList by adapter position, so the
     * adapter has to keep showing that same list object.
     */
    private BaseQuickAdapter mAdapter;
    private ArrayList<BaseGoodsListInfo> goodsList;

    /**
     * Page sent with the next request, where 1 means a fresh load that replaces the list. It is
     * raised before a load-more request and lowered again if that page fails, so it tracks the
     * last page asked for.
     */
    private int currPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({R.id.iv_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    /**
     * Views, adapter and listeners are all set up before autoRefresh at the end, which starts the
     * first page load through the refresh listener; calling it earlier could deliver a reply
     * before the adapter exists.
     */
    private void init() {
        tv_nodata_desc.setText("您还没有收藏任何商品哦");
        tv_title.setText("我的收藏");
        goodsList = new ArrayList<>();
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currPage = 1;
                getListData(false);
            }
        });

        mAdapter = new BaseQuickAdapter<BaseGoodsListInfo, BaseViewHolder>(R.layout.item_product_category_list, goodsList) {
            @Override
            protected void convert(BaseViewHolder helper, BaseGoodsListInfo item) {
                // The brand line is hidden when brand_name is empty, and an is_self_support of 1
                // picks one label icon while any other value picks the other. Only the cart icon
                // is registered as a child click, so it alone reaches onItemChildClick.
                helper.setText(R.id.tv_product_name, StringUtils.checkStr(item.goods_name))
                        .setGone(R.id.tv_brand, !TextUtils.isEmpty(item.brand_name))
                        .setText(R.id.tv_brand, StringUtils.checkStr(item.brand_name))
                        .setImageResource(R.id.iv_ziying, item.is_self_support == 1 ? R.mipmap.icon_lable_myself : R.mipmap.icon_lable_third)
                        .addOnClickListener(R.id.iv_shopcart);
                ImageLoaderUtil.showRoundImg(item.goods_thumb, (ImageView) helper.getView(R.id.iv_img), 15);
                // The sale tag is shown only when sale_icon is set, with R.mipmap.icon_sale_list
                // passed along to showImg.
                if (TextUtils.isEmpty(item.sale_icon)) {
                    helper.setGone(R.id.iv_tag_img, false);
                } else {
                    helper.setGone(R.id.iv_tag_img, true);
                    ImageLoaderUtil.showImg(item.sale_icon, (ImageView) helper.getView(R.id.iv_tag_img), R.mipmap.icon_sale_list);
                }
                // Logged-out users see the price_unlogin string, and the cash block and market
                // price are hidden and cleared so a recycled row keeps none of an earlier item's
                // values.
                if (!BaseUtil.isLogin()) {
                    helper.setText(R.id.tv_price, getString(R.string.price_unlogin))
                            .setGone(R.id.llt_cash, false)
                            .setVisible(R.id.tv_market_price, false)
                            .setText(R.id.tv_market_price, "");
                } else {
                    // A finance_price of 0 shows only the goods price; any other value puts
                    // getFinancePrice() in the main price slot and moves getGoodsPriceStr() into
                    // the llt_cash block, which is then shown.
                    if (item.finance_price == 0) {
                        helper.setText(R.id.tv_price, Html.fromHtml(item.getGoodsPriceStr()))
                                .setGone(R.id.llt_cash, false);
                    } else {
                        helper.setText(R.id.tv_price, Html.fromHtml(item.getFinancePrice()))
                                .setText(R.id.tv_cash_price, item.getGoodsPriceStr())
                                .setGone(R.id.llt_cash, true);
                    }
                    // The market price is shown only when present and then passed to
                    // UIUtils.addCenterLine; the empty branch also clears the text for recycled
                    // rows.
                    if (TextUtils.isEmpty(item.market_price)) {
                        helper.setVisible(R.id.tv_market_price, false)
                                .setText(R.id.tv_market_price, "");
                    } else {
                        helper.setVisible(R.id.tv_market_price, true)
                                .setText(R.id.tv_market_price, Html.fromHtml(item.getMarketPriceStr()));
                        UIUtils.addCenterLine((TextView) helper.getView(R.id.tv_market_price));
                    }
                }
            }
        };
        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(this));

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(UserCollectActivity.this, ProductDetailActivity.class);
                intent.putExtra("productName", goodsList.get(position).goods_name);
                intent.putExtra("productId", goodsList.get(position).goods_id);
                startActivity(intent);
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(UserCollectActivity.this, ProductDialogActivity.class);
                intent.putExtra("product_id", goodsList.get(position).goods_id);
                startActivity(intent);
            }
        });
        // Bound to recycleview; currPage is raised before the request so the reply is treated as
        // an append, and the handler undoes the raise if that page fails.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                currPage++;
                getListData(false);
            }
        }, recycleview);
        mRefreshLayout.autoRefresh();
    }

    /**
     * Both callers pass false, so progress is shown by the refresh header rather than a loading
     * message. The result comes back to handler as message 10012 (10013 for a later page).
     */
    private void getListData(boolean isLoadingShow) {
        String url = Config.getUrlPost("user", "getCollectGoodsList");
        Params params = new Params();
        params.put("page", "" + currPage);
        ProductCollectListData mAjcData = new ProductCollectListData();
        HttpResults results = new HttpResults(this, handler, isLoadingShow, "正在获取收藏商品列表...");
        results.getData(url, HttpResults.HTTPPOST, mAjcData, params, currPage == 1 ? 10012 : 10013);
    }

    /**
     * The no-argument Handler binds to the looper of the thread creating the activity, so replies
     * are handled on the UI thread; only the two list codes are acted on.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10012:
                case 10013:
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10013 && currPage == 1) break;
                    ProductCollectListData mData = (ProductCollectListData) msg.obj;
                    if (mData.isSuccess()) {
                        // Page 1 replaces the whole list and ends the refresh header; fewer than
                        // 20 items, for example 7, means there is no further page, so load-more is
                        // ended at once.
                        if (currPage == 1) {
                            goodsList.clear();
                            mRefreshLayout.finishRefresh();
                            goodsList.clear();
                            goodsList.addAll(mData.data.collect_list);
                            mAdapter.setNewData(goodsList);
                            if (mData.data.collect_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            // Later pages append. A short page such as 5 items ends load-more,
                            // while a full page of 20 releases the footer so the next request can
                            // follow.
                            goodsList.addAll(mData.data.collect_list);
                            mAdapter.notifyDataSetChanged();
                            if (mData.data.collect_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        }
                    } else {
                        // On failure the message is shown and a running refresh is stopped; for a
                        // later page currPage steps back so the next load-more asks for the same
                        // page again.
                        ToastUtils.getInstance().showToast(mData.getMsg());
                        if (mRefreshLayout.getState() == RefreshState.Refreshing) {
                            mRefreshLayout.finishRefresh();
                        }
                        if (currPage > 1) {
                            currPage--;
                            mAdapter.loadMoreFail();
                        }
                    }

                    // Runs after both success and failure: an empty list hides the refresh layout
                    // and shows the no-data view, otherwise the reverse.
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
}
