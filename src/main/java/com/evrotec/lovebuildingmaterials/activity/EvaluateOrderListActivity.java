/*
 * Shows a paged, pull-to-refresh list of orders filtered by the status passed in the "order_type"
 * extra, and lets the user open an order, start an evaluation or put an order's goods back into
 * the cart. init wires the refresh header, the row adapter, the click handlers and load-more, then
 * fetches page 1. Every list fetch goes through getOrderList, and its reply comes back on the
 * shared handler keyed by msg.what. currPage is the shared cursor: refresh and the FRESH_ORDER
 * event reset it to 1, load-more increments it, and the handler reads it to decide whether to
 * replace or append orderList.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.order.OrderDetailActivity;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.OrderBean;
import com.evrotec.lovebuildingmaterials.data.OrderListData;
import com.evrotec.lovebuildingmaterials.data.Order_goods;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class EvaluateOrderListActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.sw_refresh)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.view_no_data)
    private View view_no_data;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    @ViewInject(R.id.iv_no_data)
    private ImageView iv_no_data;

    /**
     * Backed by orderList itself (setNewData passes the same object), so changing orderList and
     * then notifying redraws the rows.
     */
    private BaseQuickAdapter mAdapter;
    private List<OrderBean> orderList;
    /**
     * 1-based page index sent as "currPage"; the value 1 makes a reply replace the list instead of
     * appending to it.
     */
    private int currPage = 1;
    /**
     * Sent as the "status" request parameter; it is 6 when the launching intent carries no
     * "order_type" extra.
     */
    private int order_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list);
        // Must run after setContentView so the @ViewInject fields are resolved before init touches
        // them.
        ViewUtils.inject(this);
        // Read before init because init's first fetch already sends it.
        order_type = getIntent().getIntExtra("order_type",6);
        init();
    }

    @OnClick({R.id.iv_left})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    private void init() {
        orderList = new ArrayList<>();
        tv_title.setText("待评价");
        tv_nodata_desc.setText("没有待评价订单哦~");
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 first makes the reply take the replace branch; no dialog is shown
                // because the refresh header already indicates progress.
                currPage = 1;
                getOrderList(false);
            }
        });
        mAdapter = new BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order, orderList) {
            @Override
            protected void convert(BaseViewHolder helper, OrderBean item) {
                // setGone(id, true) shows a view and false hides it, so pay, upload and cancel are
                // always hidden. The evaluate button appears only for status 4 with is_comment 0,
                // and the status text turns red only for status 1. One good shows the single-good
                // row; more than one shows the thumbnail strip, plus the "more" marker above 4.
                // For example, 6 goods give the strip and the marker.
                helper.setText(R.id.tv_order_number, "订单号 ：" + item.getOrder_sn())
                        .setText(R.id.tv_order_status, item.getStatus_txt())
                        .setText(R.id.tv_order_money, String.format("共%s件商品 实付款：¥ %s元", item.getOrder_goods().size(), String.format("%.2f", item.getOrder_amount())))
                        .setGone(R.id.tv_order_pay, false)
                        .setGone(R.id.tv_upload_paper, false)
                        .setGone(R.id.tv_order_cancle, false)
                        .setGone(R.id.tv_goto_evaluate, item.getStatus() == 4 && item.getIs_comment() == 0)
                        .setGone(R.id.iv_after_sale, item.getStatus() == 3)
                        .setGone(R.id.rlt_single_good, item.getOrder_goods().size() == 1)
                        .setGone(R.id.llt_goods_list, item.getOrder_goods().size() > 1)
                        .setGone(R.id.tv_goods_more, item.getOrder_goods().size() > 4)
                        .setTextColor(R.id.tv_order_status, getResources().getColor(item.getStatus() == 1 ? R.color.main_red : R.color.color_3))
                        .addOnClickListener(R.id.rlt_single_good)
                        .addOnClickListener(R.id.tv_order_buy_again)
                        .addOnClickListener(R.id.tv_goto_evaluate);
                // Any count other than 1, including 0, falls to the strip branch; with 0 goods it
                // gets an empty inner adapter.
                if (item.getOrder_goods().size() == 1) {
                    Order_goods goodsbean = item.getOrder_goods().get(0);
                    ImageLoaderUtil.showImg(goodsbean.getGoods_thumb(), (ImageView) helper.getView(R.id.iv_good_pic));
                    StringBuffer buffer = new StringBuffer();
                    // Joins the attributes with single spaces, e.g. ["A", "B"] becomes "A B".
                    for (String s : goodsbean.getGoods_attr()) {
                        if (TextUtils.isEmpty(buffer)) {
                            buffer.append(s);
                        } else {
                            buffer.append(" ").append(s);
                        }
                    }
                    // The price is unit price times quantity with two decimals, e.g. 12.5 × 3
                    // shows "¥ 37.50".
                    helper.setText(R.id.tv_good_name, goodsbean.getGoods_name())
                            .setText(R.id.tv_good_format, buffer.toString())
                            .setText(R.id.tv_good_price, "¥ " + String.format("%.2f", (goodsbean.getGoods_price() * goodsbean.getGoods_number())));
                } else {
                    // Rows are recycled, so the inner list gets a fresh layout manager and adapter
                    // on every bind to match the current order.
                    RecyclerView recyclerView = helper.getView(R.id.recycleview);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(EvaluateOrderListActivity.this);
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    recyclerView.setLayoutManager(layoutManager);
                    // At most the first 4 goods get thumbnails; the "more" marker set above
                    // signals the rest.
                    recyclerView.setAdapter(new BaseQuickAdapter<Order_goods, BaseViewHolder>(R.layout.item_order_img, item.getOrder_goods().size() > 4 ? item.getOrder_goods().subList(0, 4) : item.getOrder_goods()) {
                        @Override
                        protected void convert(BaseViewHolder helper, Order_goods item) {
                            ImageLoaderUtil.showImg(item.getGoods_thumb(), (ImageView) helper.getView(R.id.iv_goodsimg));
                        }
                    });

                    // Returning true consumes every touch on the strip, so it neither scrolls nor
                    // passes the touch to the row. A finger lift (ACTION_UP) opens the order
                    // detail, so tapping the strip behaves like tapping the row.
                    recyclerView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                gotoDetail(item.getOrder_id());
                            }
                            return true;
                        }
                    });

                }
            }
        };
        // The layout manager is set on the same RecyclerView right after the adapter is bound.
        mAdapter.bindToRecyclerView(recycleview);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        // position indexes orderList directly; this holds because the adapter's data is that list
        // and no header is added.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                OrderBean orderBean = orderList.get(position);
                gotoDetail(orderBean.getOrder_id());
            }
        });

        // Only the three child ids registered with addOnClickListener in convert reach this
        // switch.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent;
                switch (view.getId()) {
                    case R.id.tv_goto_evaluate:
                        intent = new Intent(EvaluateOrderListActivity.this, EvaluateActivity.class);
                        intent.putExtra("order_id", orderList.get(position).getOrder_id());
                        startActivity(intent);
                        break;

                    case R.id.tv_order_buy_again:
                        buyAgain(orderList.get(position).getOrder_id());
                        break;
                    case R.id.rlt_single_good:
                        gotoDetail(orderList.get(position).getOrder_id());
                        break;
                }
            }
        });

        // The adapter calls this when the list is scrolled to its end. currPage is raised first so
        // the request asks for the next page.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                currPage++;
                getOrderList(false);
            }
        }, recycleview);
        // The first load shows a blocking dialog, unlike refreshes and load-more.
        getOrderList(true);
    }

    /**
     * Shared by row clicks, single-good clicks and strip taps.
     */
    private void gotoDetail(String order_id) {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("order_id", order_id);
        startActivity(intent);
    }

    //获取订单列表
    private void getOrderList(boolean isShowDialog) {
        // The page size 20 matches the "< 20" checks in the handler that detect the last page.
        Params params = new Params();
        params.put("status", order_type + "");
        params.put("currPage", currPage + "");
        params.put("limit", "20");
        String url = Config.getUrlPost("goods", "userOrderList");
        HttpResults mHttpResults = new HttpResults(this, handler, isShowDialog, "正在获取待评价订单...");
        // 10024 (10025 for a later page) comes back as msg.what and selects the list branch of
        // the handler.
        mHttpResults.getData(url, HttpResults.HTTPPOST, new OrderListData(), params, currPage == 1 ? 10024 : 10025);
    }

    //再次购买
    private void buyAgain(String order_id) {
        // Asks the server to add the given order's goods to the cart; the reply arrives on the
        // handler as 10046.
        String url = Config.getUrlPost("goods", "addGoodsToCartByOrderId");
        Params params = new Params();
        params.put("order_id", order_id);
        HttpResults mHttpResults = new HttpResults(this, handler, true, "正在加载中...");
        mHttpResults.getData(url, HttpResults.HTTPPOST, new BaseData(), params, 10046);
    }

    /**
     * Created on the main thread, so every network reply is handled there and may update views
     * directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10024:
                case 10025:
                    OrderListData listData = (OrderListData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10025 && currPage == 1) break;
                    if (listData.isSuccess()) {
                        // Page 1 replaces the whole list; for example, a reply with 13 orders is
                        // fewer than 20, so load-more is ended and no second page is requested.
                        if (currPage == 1) {
                            orderList.clear();
                            mRefreshLayout.finishRefresh();
                            orderList.addAll(listData.getData().getOrder_list());
                            mAdapter.setNewData(orderList); //用这个方法给adapter中的mData赋值，而不是add
                            if (listData.getData().getOrder_list().size() < 20) {
                                mAdapter.loadMoreEnd();//数据全部加载完毕
                            }
                        } else {
                            // A later page with exactly 20 orders re-arms load-more, while a
                            // shorter one marks the end; its orders are appended either way.
                            if (listData.getData().getOrder_list().size() < 20) {
                                mAdapter.loadMoreEnd();//数据全部加载完毕
                            } else {
                                mAdapter.loadMoreComplete();//成功获取更多数据
                            }
                            orderList.addAll(listData.getData().getOrder_list());
                        }
                        // Also covers the appended rows of a later page, which were added to the
                        // shared list without a per-item notification.
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // A failed reply leaves orderList unchanged and only stops the matching
                        // progress indicator.
                        ToastUtils.getInstance().showToast(listData.getMsg());
                        if (currPage == 1) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mAdapter.loadMoreEnd(true); //true为是否隐藏empty_view
                        }
                    }

                    // Runs after success and failure alike, so the empty view shows whenever the
                    // list is empty.
                    if (orderList.size() > 0) {
                        view_no_data.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        view_no_data.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    break;

                case 10046:
                    BaseData baseData = (BaseData) msg.obj;
                    if (baseData.isSuccess()) {
                        // On success, events tagged FRESH_SHOPCART and MAIN_ACTIVE (carrying 3) go
                        // to their subscribers, and then this screen closes.
                        EventBus.getDefault().post("", "FRESH_SHOPCART");
                        EventBus.getDefault().post(3, "MAIN_ACTIVE");
                        EvaluateOrderListActivity.this.finish();
                    } else {
                        ToastUtils.getInstance().showToast(baseData.getMsg());
                    }
                    break;
            }
        }
    };

    /**
     * Runs only while this instance is registered with the EventBus; the string payload is
     * ignored, and page 1 is reloaded without a dialog.
     */
    @Subscriber(tag = "FRESH_ORDER")
    public void changeStatus(String BaseData) {
        currPage = 1;
        getOrderList(false);
    }
}
