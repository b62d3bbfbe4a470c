/*
 * Shows one brand's promotion page: a header with logo, titles and an optional countdown, a
 * horizontal strip of category tabs, and a two-column, paged grid of that brand's goods in the
 * selected category. Startup calls getBrandInfo. Its reply (what 10068) fills the tab strip,
 * resets the selection to the first tab, and requests goods page 1. Replies 10069 (first page) and
 * 10070 (later pages) fill the grid. Tapping a tab, picking from the popup grid, or pulling down
 * changes or keeps topPos and restarts paging through getFirstPage, while scrolling to the end
 * raises currPage. The tab strip, popup, handler and request builder share topPos, currPage,
 * catList and goodsList.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.iwgang.countdownview.CountdownView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BrandZoneData;
import com.evrotec.lovebuildingmaterials.data.StoreGoodsListData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.defindview.popupwindow.PopupGridView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.RoundBackgroundColorSpan;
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

public class BrandZoneActivity extends BaseActivity {

    @ViewInject(R.id.rlt_head)
    private RelativeLayout rlt_head;
    @ViewInject(R.id.cv_count_down)
    private CountdownView cv_count_down;
    @ViewInject(R.id.iv_brand)
    private ImageView iv_brand;
    @ViewInject(R.id.tv_brand_title)
    private TextView tv_brand_title;
    @ViewInject(R.id.tv_brand_subtitle)
    private TextView tv_brand_subtitle;
    @ViewInject(R.id.tv_more)
    private TextView tv_more;
    @ViewInject(R.id.temp_line)
    private View temp_line;
    @ViewInject(R.id.tv_time_lable)
    private TextView tv_time_lable;
    @ViewInject(R.id.recycleview_top)
    private RecyclerView recycleview_top;
    @ViewInject(R.id.ll_empty)
    private LinearLayout ll_empty;//空视图
    @ViewInject(R.id.ll_content)
    private RelativeLayout ll_content;//内容视图
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_desc)
    private TextView tv_desc;

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.refresh_layout)
    private SmartRefreshLayout mRefreshLayout;
    private BaseQuickAdapter topAdapter;
    /**
     * Index of the selected category, shared by the tab strip, the popup grid and the cat_id
     * request parameter; it is reset to 0 whenever the brand info reloads.
     */
    private int topPos = 0;
    private BaseQuickAdapter mAdapter;
    /**
     * One-based page number of the goods list. Each page after the first bumps it from the
     * load-more listener, and getFirstPage or a brand-info reply sets it back to 1.
     */
    private int currPage = 1;
    /**
     * Kept index-aligned with topStrLsit: both are rebuilt from the same category_list in the same
     * order, so a tab position is also an index into catList.
     */
    public List<BrandZoneData.CategoryBean> catList;
    public List<String> topStrLsit;
    /**
     * Backing list of mAdapter. Item click handlers index into it with the adapter position.
     */
    private List<StoreGoodsListData.StoreGoodstBean> goodsList;
    private BrandZoneData.BrandInfo brandZoneInfo;
    private String brandId;
    private PopupGridView popupGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_zone);
        ViewUtils.inject(this);
        init();
    }

    private void init() {

        tv_title.setText("品牌专场");
        brandId = getIntent().getStringExtra("link_val");
        catList = new ArrayList<>();
        topStrLsit = new ArrayList<>();
        goodsList = new ArrayList<>();

        // The tab whose layout position equals topPos is drawn checked, so any change to topPos
        // needs notifyDataSetChanged to redraw the marks.
        topAdapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_factory_text, topStrLsit) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(R.id.tv_item_text, StringUtils.checkStr(item))
                        .setChecked(R.id.tv_item_text, topPos == helper.getLayoutPosition());
            }
        };
        recycleview_top.setAdapter(topAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleview_top.setLayoutManager(layoutManager);

        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                //判断点击的弹出菜单
                if (null != popupGridView && popupGridView.isShowing()) {
                    popupGridView.dismiss();
                    return;
                }
                if (position == topPos) {//一样不操作
                    return;
                }
                // autoRefresh below fires onRefresh, which calls getFirstPage, so picking a new
                // tab always reloads goods from page 1 for the new category.
                topPos = position;
                topAdapter.notifyDataSetChanged();
                recycleview_top.scrollToPosition(topPos);
                if (null != popupGridView) {
                    popupGridView.setCurrPos(topPos);
                }
                mRefreshLayout.autoRefresh();
            }
        });

        //设置刷新头部
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // The pull-down header already shows progress, so the request runs without its own
                // dialog.
                getFirstPage(false);
            }
        });

        mAdapter = new BaseQuickAdapter<StoreGoodsListData.StoreGoodstBean, BaseViewHolder>(R.layout.item_home_newgoods_big_view, goodsList) {

            @Override
            protected void convert(BaseViewHolder helper, StoreGoodsListData.StoreGoodstBean item) {
                // setGone with true makes the cart icon visible, and addOnClickListener routes its
                // taps to the item-child listener that opens ProductDialogActivity.
                helper.setGone(R.id.iv_shopcart, true)
                        .addOnClickListener(R.id.iv_shopcart);
                if (TextUtils.isEmpty(item.brand_name)) {
                    helper.setText(R.id.tv_goods_title, StringUtils.checkStr(item.goods_name));
                } else {
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    spannableStringBuilder.append(item.brand_name).append(StringUtils.checkStr(item.goods_name));
                    // The rounded red badge covers only the brand prefix. For brand "ABC" and
                    // goods "Tile" the text becomes "ABCTile" and the span runs from 0 to 3.
                    spannableStringBuilder.setSpan(
                            new RoundBackgroundColorSpan(getResources().getColor(R.color.main_red),
                                    Color.WHITE), 0, item.brand_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    helper.setText(R.id.tv_goods_title, spannableStringBuilder);
                }

                ImageLoaderUtil.showTopRoundImg(item.goods_thumb,
                        (ImageView) helper.getView(R.id.iv_goods), 20);
                // Prices stay hidden from guests: the price field shows a login prompt and the
                // market price is removed.
                if (!BaseUtil.isLogin()) {
                    helper.setText(R.id.tv_price, "价格登录可见").setGone(R.id.tv_marketprice, false);
                } else {
                    // A positive finance price becomes the main price, and the shop price moves
                    // into the separate cash row; otherwise the cash row is hidden.
                    if (item.finance_price > 0) {
                        helper.setGone(R.id.llt_cash, true)
                                .setText(R.id.tv_price, item.getFinancePrice())
                                .setText(R.id.tv_cash_price, "¥ " + item.shop_price);
                    } else {
                        helper.setGone(R.id.llt_cash, false)
                                .setText(R.id.tv_price, Html.fromHtml(item.getGoodsPriceStr()));

                    }
                    //市场价可能为空，隐藏
                    helper.setText(R.id.tv_marketprice, Html.fromHtml(item.getMarketPriceStr()))
                            .setGone(R.id.tv_marketprice, !TextUtils.isEmpty(item.market_price));
                    if (!TextUtils.isEmpty(item.market_price)) {
                        // Strikes through the market price, but only when one exists to show.
                        UIUtils.addCenterLine((TextView) helper.getView(R.id.tv_marketprice));
                    }
                }
            }
        };

        recycleview.setLayoutManager(new GridLayoutManager(this, 2));
        mAdapter.bindToRecyclerView(recycleview);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request, so the request carries the new page
                // number and is tagged 10070.
                currPage++;
                getGoodsListData(false);
            }
        }, recycleview);

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra("productName", goodsList.get(position).goods_name);
            intent.putExtra("productId", goodsList.get(position).goods_id);
            startActivity(intent);
        });
        mAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Intent intent = new Intent(this, ProductDialogActivity.class);
            intent.putExtra("product_id", goodsList.get(position).goods_id);
            startActivity(intent);
        });
        getBrandInfo();
    }

    private void showBrandInfo() {
        // Nothing is shown until a successful reply has stored brand_activity_info.
        if (null == brandZoneInfo) {
            return;
        }
        ImageLoaderUtil.showImg(brandZoneInfo.brand_logo, iv_brand);
        tv_brand_title.setText(StringUtils.checkStr(brandZoneInfo.act_name));
        tv_brand_subtitle.setText(StringUtils.checkStr(brandZoneInfo.act_sale_title));

        if (brandZoneInfo.surplus_second > 0) {//有活动信息
            tv_time_lable.setVisibility(View.VISIBLE);
            cv_count_down.setVisibility(View.VISIBLE);
            // The server gives the remaining time in seconds and the view counts in milliseconds,
            // so 90 seconds starts the view at 90000.
            cv_count_down.start(1000 * brandZoneInfo.surplus_second);//毫秒
            cv_count_down.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
                @Override
                public void onEnd(CountdownView cv) {
                    // When the countdown ends, the brand info is fetched again. The reply resets
                    // the tabs and reloads goods page 1, and the new reply decides whether another
                    // countdown appears.
                    getBrandInfo();
                }
            });
        } else {
            tv_time_lable.setVisibility(View.GONE);
            cv_count_down.setVisibility(View.GONE);
        }

    }

    @OnClick({R.id.iv_left, R.id.tv_more, R.id.tv_tryagain})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more://展示/隐藏列表
                showPopupList();
                break;
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_tryagain://点击重试
                // Retry from the empty view repeats the whole startup load: brand info first, then
                // goods.
                getBrandInfo();
                break;
        }
    }

    /**
     * 筛选弹窗
     */
    private void showPopupList() {
        // The popup is built once and reads the same topStrLsit list the tab strip uses; later
        // selection changes reach it only through setCurrPos.
        if (null == popupGridView) {
            popupGridView = new PopupGridView(this, topPos, topStrLsit, new PopupGridView.OnClickListener() {
                @Override
                public void selectItem(int pos) {
                    // Mirrors the tab-strip click. Only a different position moves topPos and
                    // triggers a page-1 reload, but the strip always scrolls to the picked item
                    // and the popup always closes.
                    if (topPos != pos) {
                        topPos = pos;
                        popupGridView.setCurrPos(topPos);
                        topAdapter.notifyDataSetChanged();
                        mRefreshLayout.autoRefresh();
                    }
                    recycleview_top.scrollToPosition(pos);
                    popupGridView.dismiss();
                }
            });
        }
        if (popupGridView.isShowing()) {
            popupGridView.dismiss();
        } else {
            // The popup is anchored to temp_line. The toggle label changes to the collapse text
            // here and back to the expand text in the dismiss listener below.
            popupGridView.showBottom(temp_line);
            tv_more.setText("收起");
        }
        // Set on every call, so every way of closing the popup restores the "更多" label, whether
        // from this toggle, a tab tap or a selection.
        popupGridView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                tv_more.setText("更多");
            }
        });
    }

    /**
     * 请求第一页，弹窗
     */
    private void getFirstPage(boolean isDialog) {
        // Scrolls to the top and resets paging before requesting, so page 1 replaces the grid
        // rather than being appended to it.
        recycleview.scrollToPosition(0);
        currPage = 1;
        getGoodsListData(isDialog);
    }


    /**
     * Network results arrive here. what=10068 carries BrandZoneData from getBrandInfo, and 10069
     * (10070 for a later page) carries StoreGoodsListData from getGoodsListData. These codes must
     * match the ones passed to HttpResults.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10068:
                    BrandZoneData brandZoneData = (BrandZoneData) msg.obj;
                    if (brandZoneData.isSuccess()) {
                        // A successful reply with no data shows the empty view with a "no data for
                        // this brand" message, and the header and content are hidden.
                        if (null != brandZoneData.data) {
                            ll_empty.setVisibility(View.GONE);
                            rlt_head.setVisibility(View.VISIBLE);
                            ll_content.setVisibility(View.VISIBLE);
                            brandZoneInfo = brandZoneData.data.brand_activity_info;
                            showBrandInfo();
                            catList.clear();
                            catList.addAll(brandZoneData.data.category_list);
                            topStrLsit.clear();
                            for (BrandZoneData.CategoryBean bean : brandZoneData.data.category_list) {
                                topStrLsit.add(bean.cat_name);
                            }
                            // A fresh category list always starts on the first tab, and the
                            // popup's marker is moved to match.
                            topPos = 0;
                            if (null != popupGridView) {
                                popupGridView.setCurrPos(topPos);
                            }
                            topAdapter.notifyDataSetChanged();
                            currPage = 1;
                            // With no categories, no goods request is made.
                            if (null != catList && !catList.isEmpty()) {
                                getGoodsListData(false);
                            }
                        } else {
                            ll_empty.setVisibility(View.VISIBLE);
                            rlt_head.setVisibility(View.GONE);
                            ll_content.setVisibility(View.GONE);//没数据隐藏品牌
                            tv_desc.setText("该品牌，暂无数据");
                        }
                    } else {
                        ll_empty.setVisibility(View.VISIBLE);
                        ll_content.setVisibility(View.GONE);//没数据隐藏品牌
                        rlt_head.setVisibility(View.GONE);
                        ToastUtils.getInstance().showToast(brandZoneData.getMsg());
                    }
                    break;
                case 10069:
                case 10070:
                    StoreGoodsListData goodsListData = (StoreGoodsListData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10070 && currPage == 1) break;
                    if (goodsListData.isSuccess()) {
                        // Page 1 replaces the list and ends the pull-down refresh; later pages are
                        // appended.
                        if (currPage == 1) {
                            goodsList.clear();
                            mRefreshLayout.finishRefresh();
                            goodsList.addAll(goodsListData.data.goods_list);
                            mAdapter.setNewData(goodsList);
                            // Page size is 20, as sent in getGoodsListData, so a short page means
                            // no more data. A first page of 12 items ends load-more at once.
                            if (goodsListData.data.goods_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            if (goodsListData.data.goods_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                            goodsList.addAll(goodsListData.data.goods_list);
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.getInstance().showToast(goodsListData.getMsg());
                        if (currPage == 1) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            // A failed later page ends load-more. Passing true is meant to leave
                            // no footer below the list.
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    break;
            }
        }
    };

    /***
     * 获取品牌商品
     */
    private void getGoodsListData(boolean isDialog) {
        StringBuffer param = new StringBuffer();
        param.append("sess_key=").append(BaseUtil.getSesskey())
                .append("&page=").append(currPage)
                .append("&page_size=").append(20);
        // catList can be empty before the first reply arrives; in that case the cat_id parameter
        // is left out.
        if (topPos >= 0 && !catList.isEmpty()) {//是否有选中
            param.append("&cat_id=").append(catList.get(topPos).cat_id);
        }
        if (!TextUtils.isEmpty(brandId)) {//判断有没有
            // The link_val extra is added as-is after "&", with no parameter name added here.
            param.append("&").append(brandId);
        }
        String url = Config.getUrlGet("Activity", "brandGoodsList", param.toString());
        // The reply code follows the page, 10069 for page 1 and 10070 otherwise, which lets the
        // handler drop a late reply for an older list.
        new HttpResults(this, handler, isDialog, "正在获取商品...").getData(url, HttpResults.HTTPGET, new StoreGoodsListData(), null, currPage == 1 ? 10069 : 10070);
    }

    /***
     * 获取专场信息
     */
    private void getBrandInfo() {
        StringBuffer param = new StringBuffer();
        param.append("sess_key=").append(BaseUtil.getSesskey());
        if (!TextUtils.isEmpty(brandId)) {//判断有没有
            param.append("&").append(brandId);
        }
        String url = Config.getUrlGet("Activity", "brandActivityInfo", param.toString());
        // Always shows a loading dialog, whether the call comes from startup, retry or the
        // countdown ending.
        new HttpResults(this, handler, true, "正在获取品牌数据...").getData(url, HttpResults.HTTPGET, new BrandZoneData(), null, 10068);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears any queued replies so the handler does not touch the views of a destroyed
        // activity.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
