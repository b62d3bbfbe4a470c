/*
 * Shows one tab of the user's orders as a paged, pull-to-refresh list filtered by the order_type
 * argument. initView wires the adapter and the refresh and load-more listeners, and lazyLoad
 * starts a refresh, which resets currPage to 1 and posts the list request. Every request goes
 * through HttpResults with a numeric what code, and the single handler routes each reply by that
 * code: page 1 replaces orderList and cancelList, while later pages append. Row buttons open other
 * screens or send cancel, confirm-receipt and buy-again requests, and their successes are
 * broadcast over EventBus tags such as FRESH_ORDER, which reloads the list.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.EvaluateActivity;
import com.evrotec.lovebuildingmaterials.activity.OrderPayActivity;
import com.evrotec.lovebuildingmaterials.activity.UploadPaperActivity;
import com.evrotec.lovebuildingmaterials.activity.order.OrderDetailActivity;
import com.evrotec.lovebuildingmaterials.base.LazyloadFragment;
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
import com.evrotec.lovebuildingmaterials.utils.statusbar.StatusBarHeightView;
import com.evrotec.lovebuildingmaterials.view.CancelOrderReasonDiglog;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class OrderFragment extends LazyloadFragment{

    /**
     * Host activity, captured in initView and used for intents, dialogs, layout managers and
     * HttpResults, so none of these work before initView has run.
     */
    private Activity context;
    @ViewInject(R.id.view_no_data)
    private View view_no_data;
    @ViewInject(R.id.iv_no_data)
    private ImageView iv_no_data;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    /**
     * Built lazily on the first cancel tap and then reused, so its confirm listener must look up
     * the order through cancelPos rather than a captured position.
     */
    private CancelOrderReasonDiglog cancelOrderReasonDiglog;
    /**
     * A reply to a page-1 request replaces the list; higher pages append. cancelPos keeps
     * the row chosen for cancelling, because the reused dialog's listener reads it only at confirm
     * time.
     */
    private int order_type,currPage=1,cancelPos=-1;
    @ViewInject(R.id.sb_view)
    private StatusBarHeightView sb_view;
    @ViewInject(R.id.sw_refresh)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    /**
     * Backing list of the outer adapter; every click handler indexes it by adapter position, so it
     * must stay in step with what the adapter shows.
     */
    private ArrayList<OrderBean> orderList;
    /**
     * Cancel reasons from the latest page-1 reply; the handler clears and refills this same
     * instance, which is also the one handed to the dialog.
     */
    private List<String> cancelList;
    private BaseQuickAdapter mAdapter;

    @Override
    protected int setContentView() {
        return R.layout.activity_comm_list;
    }

    /**
     * The order_type stored here is read back in initView and sent to the server as the status
     * filter.
     */
    public static OrderFragment newInstance(int order_type) {
        OrderFragment sf = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("order_type",order_type);
        sf.setArguments(bundle);
        return sf;
    }

    @Override
    protected void initView() {
        context = getActivity();
        if(getArguments()!=null)
            order_type = getArguments().getInt("order_type");
        sb_view.setVisibility(View.GONE);
        // Empty-state text, shown only when the handler finds orderList empty after a list reply.
        tv_nodata_desc.setText("没有查询到相关订单哦～");
        orderList = new ArrayList<>();
        cancelList = new ArrayList<>();
        mRefreshLayout.setRefreshHeader(new AjcHeader(context));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull always restarts at page 1, which makes the request use what code 10024 so
                // the reply replaces the list.
                currPage = 1;
                getOrdreListData(false);
            }
        });
        mAdapter = new BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order,orderList) {
            @Override
            protected void convert(final BaseViewHolder helper, final OrderBean item) {
                // With this adapter library, setGone(id, true) shows the view and false hides it.
                // Status 1 shows pay and upload, status 1 or 2 shows cancel, status 3 shows
                // confirm receipt, and status 4 without a comment shows evaluate. The summary uses
                // the goods count and a two-decimal amount, so 3 goods and 12.5 read as 3 and
                // 12.50.
                helper.setText(R.id.tv_order_number,"订单号 ："+item.getOrder_sn())
                        .setText(R.id.tv_order_status,item.getStatus_txt())
                        .setText(R.id.tv_order_money,String.format("共%s件商品 实付款：¥ %s元",item.getOrder_goods().size(),String.format("%.2f",item.getOrder_amount())))
                        .setGone(R.id.tv_order_pay,item.getStatus() == 1)
                        .setGone(R.id.tv_upload_paper,item.getStatus() == 1)
                        .setGone(R.id.tv_order_cancle,item.getStatus() == 1 || item.getStatus() == 2)
                        .setGone(R.id.tv_goto_evaluate,item.getStatus() == 4 && item.getIs_comment() == 0)
                        .setGone(R.id.tv_commple_order,item.getStatus() == 3)
                        .setGone(R.id.rlt_single_good,item.getOrder_goods().size() == 1)
                        .setGone(R.id.llt_goods_list,item.getOrder_goods().size() > 1)
                        .setGone(R.id.tv_goods_more,item.getOrder_goods().size() > 4)
                        .setTextColor(R.id.tv_order_status,getResources().getColor(item.getStatus() == 1? R.color.main_red : R.color.color_3))
                        .addOnClickListener(R.id.tv_goods_more)
                        .addOnClickListener(R.id.rlt_single_good)
                        .addOnClickListener(R.id.tv_upload_paper)
                        .addOnClickListener(R.id.tv_order_pay)
                        .addOnClickListener(R.id.tv_order_buy_again)
                        .addOnClickListener(R.id.tv_goto_evaluate)
                        .addOnClickListener(R.id.tv_order_cancle)
                        .addOnClickListener(R.id.tv_commple_order)
                ;
                // Exactly one good gets the detailed row; any other count, zero included, takes
                // the thumbnail-strip branch.
                if(item.getOrder_goods().size() == 1){
                    final Order_goods order_goods = item.getOrder_goods().get(0);
                    ImageLoaderUtil.showImg(order_goods.getGoods_thumb(), (ImageView) helper.getView(R.id.iv_good_logo));
                    StringBuffer stringBuffer = new StringBuffer();
                    // Joins attributes with single spaces, so ["red","XL"] becomes "red XL". An
                    // empty first entry leaves the buffer empty, so the next entry is added
                    // without a leading space.
                    for (String s : order_goods.getGoods_attr()) {
                        if(TextUtils.isEmpty(stringBuffer))
                            stringBuffer.append(s);
                        else
                            stringBuffer.append(" ").append(s);
                    }
                    // The price shown is the line total, unit price times quantity, so 12.5 × 3
                    // shows 37.50.
                    helper.setText(R.id.tv_good_name,order_goods.getGoods_name())
                            .setText(R.id.tv_good_suit,stringBuffer.toString())
                            .setText(R.id.tv_good_price,"¥ "+String.format("%.2f",order_goods.getGoods_price()* order_goods.getGoods_number()));
                }else {
                    // A new horizontal layout manager and inner adapter are created on every bind,
                    // because recycled rows may have held another order's goods.
                    RecyclerView rv = helper.getView(R.id.recycleview);

                    //创建默认的线性LayoutManager
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
                    mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    rv.setLayoutManager(mLayoutManager);
                    // Shows at most the first four thumbnails. A fifth or later good only makes
                    // tv_goods_more visible, which opens the detail screen.
                    rv.setAdapter(new BaseQuickAdapter<Order_goods,BaseViewHolder>(R.layout.item_order_img,item.getOrder_goods().size() > 4 ? item.getOrder_goods().subList(0,4) : item.getOrder_goods()) {
                        @Override
                        protected void convert(BaseViewHolder helper, Order_goods item) {
                            ImageLoaderUtil.showImg(item.getGoods_thumb(), (ImageView) helper.getView(R.id.iv_goodsimg));
                        }
                    });
                    // Returning true consumes every touch, so the strip neither scrolls nor passes
                    // clicks on to the row; a finger lift instead opens this order's detail
                    // screen.
                    rv.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_UP)
                                    gotoDetail(item.getOrder_id());
                             return true;
                        }
                    });
                }
            }
        };
        recycleview.setLayoutManager(new LinearLayoutManager(context));
        recycleview.setAdapter(mAdapter);
        // A tap on the row outside the child views also opens the order detail.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                gotoDetail(orderList.get(position).getOrder_id());
            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only views registered with addOnClickListener in convert reach this switch.
                // Screens that take an order_id get it through the intent extra of the same name.
                switch (view.getId()){
                    case R.id.tv_goods_more:
                    case R.id.rlt_single_good:
                        gotoDetail(orderList.get(position).getOrder_id());
                        break;
                    case R.id.tv_order_cancle:
                        // Passes the position instead of the order, because the dialog reads the
                        // order only when the user confirms.
                        showCancelDialog(position);
                        break;
                    case R.id.tv_order_pay:
                        Intent intent4 = new Intent(context, OrderPayActivity.class);
                        intent4.putExtra("order_id",orderList.get(position).getOrder_id());
                        startActivity(intent4);
                        break;
                    case R.id.tv_upload_paper:
                        Intent intent2 = new Intent(context, UploadPaperActivity.class);
                        intent2.putExtra("order_id",orderList.get(position).getOrder_id());
                        startActivity(intent2);
                        break;
                    case R.id.tv_commple_order:
                        // Asks for confirmation first, and the receipt request is sent only from
                        // the dialog's positive button.
                        completeOrderDialog(position);
                        break;
                    case R.id.tv_order_buy_again:
                        buyAgain(orderList.get(position).getOrder_id());
                        break;
                    case R.id.tv_goto_evaluate:
                        Intent intent = new Intent(context, EvaluateActivity.class);
                        intent.putExtra("order_id",orderList.get(position).getOrder_id());
                        startActivity(intent);
                        break;
                }
            }
        });
        // Each load-more bumps the page before requesting. Any page other than 1 uses what code
        // 10025, so the handler appends the reply.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                currPage++;
                getOrdreListData(false);
            }
        },recycleview);
    }

    @Override
    protected void lazyLoad() {
        // autoRefresh runs the refresh listener, so the first load and every FRESH_ORDER reload go
        // through the same page-1 path.
        mRefreshLayout.autoRefresh();
    }

    private void showCancelDialog(int pos) {
        // Ignores a position past the end of the list, which can happen when the list changed
        // after the row was bound.
        if(pos>=orderList.size())
            return;
        cancelPos = pos;
        if(cancelOrderReasonDiglog == null){
            cancelOrderReasonDiglog = new CancelOrderReasonDiglog(context, "取消订单", cancelList, new CancelOrderReasonDiglog.OnCancleConfimListener() {
                @Override
                public void onCancle(String reason) {
                    // Reads cancelPos at confirm time, so the order used is the one from the
                    // latest showCancelDialog call, whatever position was tapped when the dialog
                    // was first built.
                    cancelOrder(true,orderList.get(cancelPos).getOrder_id(),reason);
                }
            });
        }
        // Called before every show of the reused dialog with position 0.
        cancelOrderReasonDiglog.restPos(0);
        cancelOrderReasonDiglog.show();
    }

    private void completeOrderDialog(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("请确认该笔订单的货物已全部收到，\n是否确认收货？");
        builder.setPositiveButton("确认收货", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Looks up the order by position when the user confirms, not when the dialog
                // opens.
                completeOrder(orderList.get(pos).getOrder_id());
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void gotoDetail(String order_id) {
        Intent intent = new Intent(context, OrderDetailActivity.class);
        intent.putExtra("order_id",order_id);
        startActivity(intent);
    }

    /**
     * Both callers pass false, so list loads show no blocking progress and rely on the refresh
     * header and load-more footer instead.
     */
    private void getOrdreListData(boolean isShowLoading) {
        Params params = new Params();
        params.put("status",order_type+"");
        params.put("page",currPage+"");
        // The limit of 20 must match the size checks in the handler, where a page shorter than 20
        // means no more pages.
        params.put("limit","20");
        String url = Config.getUrlPost("goods","userOrderList");
        OrderListData data = new OrderListData();
        // The what code is chosen from currPage at send time, so the handler can tell a fresh load
        // (10024) from an appended page (10025).
        new HttpResults(context,handler,isShowLoading,"正在获取订单数据...").getData(url,HttpResults.HTTPPOST,data,params,currPage == 1 ? 10024 : 10025);
    }

    /**
     * On success the handler posts FRESH_ORDER, which reloads this list.
     */
    public void cancelOrder(boolean isShowLoading,String order_id,String cancel_reason){
        Params params = new Params();
        params.put("order_id",order_id);
        params.put("cancel_reason",cancel_reason);
        String url = Config.getUrlPost("goods","cancelOrder");
        BaseData data = new BaseData();
        new HttpResults(context,handler,isShowLoading,"正在取消订单...").getData(url,HttpResults.HTTPPOST,data,params,10026);
    }

    private void buyAgain(String order_id) {
        Params params = new Params();
        params.put("order_id",order_id);
        String url = Config.getUrlPost("goods","addGoodsToCartByOrderId");
        BaseData data = new BaseData();
        // On success the handler posts three EventBus events and shows no toast; on failure it
        // shows only the server message.
        new HttpResults(context,handler,true,"正在加载中...").getData(url,HttpResults.HTTPPOST,data,params,10046);
    }

    private void completeOrder(String orderId) {
        Params params = new Params();
        params.put("order_id",orderId);
        String url = Config.getUrlPost("goods","completeOrder");
        BaseData data = new BaseData();
        new HttpResults(context,handler,true,"确定收货中...").getData(url,HttpResults.HTTPPOST,data,params,10100);
    }

    /**
     * Receives every HttpResults reply for this fragment, with msg.obj holding the data object
     * passed to getData. All reply codes share this one switch.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // order list
                case 10024:
                case 10025:
                    OrderListData data = (OrderListData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if(msg.what == 10025 && currPage == 1)
                        break;
                    if(data.isSuccess()){
                        if(msg.what == 10024){
                            // A fresh load replaces the cancel reasons along with the orders; a
                            // load-more reply leaves both untouched.
                            cancelList.clear();
                            cancelList.addAll(data.getData().getCancel_order_reason());
                            orderList.clear();
                            // Ends the pull-to-refresh animation only once the data has arrived.
                            mRefreshLayout.finishRefresh();
                            orderList.addAll(data.getData().getOrder_list());
                            mAdapter.setNewData(orderList);
                            // A first page shorter than 20 (for example 7 orders) ends load-more
                            // at once, so no page-2 request is made.
                            if(data.getData().getOrder_list().size() < 20)
                                mAdapter.loadMoreEnd();
                        }else {
                            // A full page of 20 keeps load-more armed; 19 or fewer marks the end.
                            if(data.getData().getOrder_list().size() < 20)
                                mAdapter.loadMoreEnd();
                            else
                                mAdapter.loadMoreComplete();
                            orderList.addAll(data.getData().getOrder_list());
                        }
                        // Runs after either branch so the new rows appear.
                        mAdapter.notifyDataSetChanged();
                    }else {
                        ToastUtils.getInstance().showToast(data.getMsg());
                        // On failure a refresh stops its header, and a load-more ends paging with
                        // gone set to true.
                        if(msg.what == 10024)
                            mRefreshLayout.finishRefresh();
                        else
                            mAdapter.loadMoreEnd(true);
                    }
                    // Checked after success and after failure, so a failed first load with no
                    // earlier rows also shows the empty view.
                    if(orderList.size() > 0){
                        view_no_data.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    }else {
                        view_no_data.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    break;
                // cancel order
                case 10026:
                    BaseData cacleData = (BaseData) msg.obj;
                    if(cacleData.isSuccess()) {
                        // FRESH_ORDER goes to every subscriber, so other order tabs can reload
                        // too, not just this one. The server message is shown as a toast whether
                        // the cancel worked or not.
                        EventBus.getDefault().post("", "FRESH_ORDER");
                    }
                   ToastUtils.getInstance().showToast(cacleData.getMsg());
                    break;
                // buy again
                case 10046:
                    BaseData first = (BaseData) msg.obj;
                    if(first.isSuccess()){
                        // On success the handler posts three events: it refreshes the cart, asks
                        // the main screen to switch using the value 3, and requests that the order
                        // screen close.
                        EventBus.getDefault().post("", "FRESH_SHOPCART");
                        EventBus.getDefault().post(3, "MAIN_ACTIVE");
                        EventBus.getDefault().post("", "CLOSE_ORDER");
                    }else
                        ToastUtils.getInstance().showToast(first.getMsg());
                    break;
                // confirm receipt
                case 10100:
                    BaseData obj = (BaseData) msg.obj;
                    // Confirming receipt reuses the cancel flow: on success it broadcasts
                    // FRESH_ORDER, and it always toasts the server message.
                    if(obj.isSuccess())
                        EventBus.getDefault().post("","FRESH_ORDER");
                    ToastUtils.getInstance().showToast(obj.getMsg());
                    break;
            }
        }
    };

    @Subscriber(tag = "FRESH_ORDER")
    public void changeStar(String tag) {
        // Reloads only when both inherited flags are set, so tabs that have never loaded keep
        // waiting for their own lazy load.
        if(isInitView && hasLoaded)
            lazyLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler != null){
            // Clears any queued replies so none are handled after the fragment is destroyed; the
            // field is then null.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
