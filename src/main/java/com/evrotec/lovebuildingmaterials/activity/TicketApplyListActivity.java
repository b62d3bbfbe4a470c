/*
 * Shows the user's invoice applications as a paged list with pull-to-refresh and load-more. Each
 * request goes through HttpResults with a message code, and the reply comes back to the handler,
 * which merges the page into couponList, updates the adapter and switches between the list and the
 * empty view. The curr field is shared state: refresh and freshList reset it to 1, load-more
 * increments it, and both getCouponData and the handler read it. Tapping a row header expands its
 * details. A cancel button leads through a confirm dialog to a cancel request, and when that
 * succeeds the first page is reloaded.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotec.lovebuildingmaterials.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.TicketOrderListData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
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

/**开票申请列表
 * */
public class TicketApplyListActivity extends BaseActivity {
    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.mRefreshLayout)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    @ViewInject(R.id.view_no_data)
    private View view_no_data;
    /**
     * One-based page number sent as "page". The handler reads it again when the reply arrives to
     * tell a first page from a later one, so it must still hold the page that was requested.
     */
    private int curr = 1;
    /**
     * This is the same list instance the adapter was built with. The handler changes it in place
     * and then notifies the adapter, and click positions index straight into it.
     */
    private List<TicketOrderListData.TicketOrderInfo> couponList;
    private BaseQuickAdapter mAdapter;
    /**
     * What comes back is routed by msg.what. 10024 is the list page (10025 a later one) and
     * 10070 is the cancel result; these codes must match the ones passed to getData below.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10024:
                case 10025:
                    TicketOrderListData ticketObj = (TicketOrderListData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10025 && curr == 1) break;
                    if (ticketObj.isSuccess()) {
                        // A successful first page replaces the list instead of appending to it. A
                        // page shorter than the page size of 20 means there is nothing more to
                        // load, so load-more is ended at once. For example, a first page of 7
                        // items calls loadMoreEnd and no second request is made.
                        if (curr == 1) {
                            couponList.clear();
                            mRefreshLayout.finishRefresh();
                            couponList.addAll(ticketObj.data.invoice_list);
                            mAdapter.setNewData(couponList);
                            if(ticketObj.data.invoice_list.size() < 20){
                                mAdapter.loadMoreEnd();
                            }
                        } else {
                            // A later page is appended. A full page re-arms load-more so that the
                            // next scroll to the end asks for curr + 1. For example, page 2 with
                            // 20 items calls loadMoreComplete, and page 3 with 5 items then calls
                            // loadMoreEnd.
                            couponList.addAll(ticketObj.data.invoice_list);
                            if (ticketObj.data.invoice_list.size() < 20) {
                                mAdapter.loadMoreEnd();
                            } else {
                                mAdapter.loadMoreComplete();
                            }
                        }
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // On failure the server message is shown. A first page only stops the
                        // refresh animation; a later page ends load-more.
                        ToastUtils.getInstance().showToast(ticketObj.getMsg());
                        if (curr == 1) {
                            mRefreshLayout.finishRefresh();
                        } else {
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    // Visibility depends on the whole accumulated list, not on the page just
                    // received. A first page that succeeds with 0 items therefore shows the empty
                    // view and hides the refresh layout.
                    if (couponList.size() > 0) {
                        view_no_data.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        view_no_data.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    break;
                case 10070:
                    BaseData baseData = (BaseData) msg.obj;
                    // After a successful cancel, freshList reloads from page 1 so the row shows
                    // its new state. The server message is toasted whether the cancel succeeded or
                    // failed.
                    if (baseData.isSuccess()) {
                      freshList("");
                    }
                    ToastUtils.getInstance().showCenterToast(baseData.getMsg());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_apply_list);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({com.aliyun.svideo.record.R.id.iv_left, R.id.tv_add_apply})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.aliyun.svideo.record.R.id.iv_left:
                finish();
                break;
            case R.id.tv_add_apply:
                // A new application made in that screen reaches this list through the
                // fresh_apply_list event handled by freshList.
                startActivity(new Intent(TicketApplyListActivity.this, TicketApplyNewActivity.class));
                break;
        }
    }

    private void init() {
        couponList = new ArrayList<>();
        tv_title.setText("开票申请");
        tv_nodata_desc.setText("您还没有添加开票申请");
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to page 1 before the request makes getCouponData tag it 10024 and
                // makes the handler replace the list.
                curr = 1;
                getCouponData(false);
            }
        });
        mAdapter = new BaseQuickAdapter<TicketOrderListData.TicketOrderInfo, BaseViewHolder>(R.layout.item_ticket_order_list, couponList) {
            @Override
            protected void convert(BaseViewHolder helper, TicketOrderListData.TicketOrderInfo item) {
                // Binds the summary line and registers the header click that toggles expansion.
                // The cancel button is visible only when can_cancel is true, because setGone shows
                // the view when its second argument is true.
                helper.setText(R.id.tv_title_name, StringUtils.checkStr(item.company_name))
                        .setText(R.id.tv_money, "¥" + StringUtils.checkStr(item.invoice_amount))
                        .setText(R.id.tv_time, StringUtils.checkStr(item.add_time))
                        .setText(R.id.tv_failed_msg, StringUtils.checkStr(item.checker_remark))
                        .setGone(com.aliyun.svideo.base.R.id.tv_cancel, item.can_cancel)
                        .addOnClickListener(R.id.rlt_title);
                // The details block and the arrow icon follow isShowAll. The detail texts below
                // are bound only while the row is expanded.
                helper.setGone(R.id.llt_info, item.isShowAll)
                        .setImageResource(R.id.iv_arrow, item.isShowAll ? R.mipmap.icon_arrow_up : R.mipmap.icon_arrow_down);
                if (item.isShowAll) {
                    helper.setText(R.id.tv_company_name, StringUtils.checkStr(item.company_name))
                            .setText(R.id.tv_tax_num, StringUtils.checkStr(item.tax_num))
                            .setText(R.id.tv_register_address, StringUtils.checkStr(item.company_register_address))
                            .setText(R.id.tv_register_mobile, StringUtils.checkStr(item.company_register_phone))
                            .setText(R.id.tv_bank, StringUtils.checkStr(item.company_register_bank))
                            .setText(R.id.tv_bank_number, StringUtils.checkStr(item.company_register_bank_no))
                            .setText(R.id.tv_revieve_address, StringUtils.checkStr(item.receive_address))
                            .setText(R.id.tv_revieve_mobile, StringUtils.checkStr(item.receive_phone))
                            .setText(R.id.tv_revieve_name, StringUtils.checkStr(item.receive_name))
                            .setText(R.id.tv_remark, StringUtils.checkStr(item.remark));
                }
                // Only rows that can be cancelled get a click listener on the cancel button, which
                // matches that button's visibility.
                if(item.can_cancel){
                    helper.addOnClickListener(com.aliyun.svideo.base.R.id.tv_cancel);
                }
                // The state value picks the status icon. State -1 is the only case that shows
                // tv_failed_msg, which holds checker_remark.
                switch (item.state) {
                    case 0:
                        helper.setImageResource(R.id.iv_check_img, R.mipmap.icon_status_checking)
                                .setGone(R.id.tv_failed_msg, false);
                        break;
                    case 1:
                        helper.setImageResource(R.id.iv_check_img, R.mipmap.icon_status_check_ok)
                                .setGone(R.id.tv_failed_msg, false);
                        break;
                    case -1:
                        helper.setImageResource(R.id.iv_check_img, R.mipmap.icon_status_check_fail)
                                .setGone(R.id.tv_failed_msg, true);
                        break;
                    case -2:
                        helper.setImageResource(R.id.iv_check_img, R.mipmap.icon_status_check_cancel)
                                .setGone(R.id.tv_failed_msg, false);
                        break;
                }
            }
        };
        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.rlt_title:
                        // Flips the row's expanded flag and rebinds just that row. Position
                        // indexes couponList directly because the list is the adapter's data.
                        couponList.get(position).isShowAll = !couponList.get(position).isShowAll;
                        mAdapter.notifyItemChanged(position);
                        break;
                    case com.aliyun.svideo.base.R.id.tv_cancel:
                        // Cancelling always goes through the confirmation dialog first, passing
                        // along the row's invoice_id.
                        confirmDialog(couponList.get(position).invoice_id);
                        break;
                }
            }
        });
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advancing curr before the request makes getCouponData tag it 10025, so a reply
                // that arrives after a refresh has reset curr to 1 is dropped by the handler.
                curr = curr + 1;
                getCouponData(false);
            }
        }, recycleview);
        // The refresh listener above runs on autoRefresh, so the first load takes the curr = 1
        // path there. This is the only initial fetch.
        mRefreshLayout.autoRefresh();
    }

    /**
     * The negative button only dismisses the dialog. The positive button dismisses it and then
     * sends the cancel request for the given invoice_id.
     */
    private void confirmDialog(String invoice_id) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(TicketApplyListActivity.this);
        alertDialog.setMessage("您确认要取消当前开票申请吗?");
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                    }
                });

        alertDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        cancelApply(invoice_id);
                    }
                });
        alertDialog.show();
    }

    private void getCouponData(boolean isShow) {
        // The limit of 20 must match the < 20 checks in the handler. The reply code is chosen from
        // curr at call time: 10024 for page 1, 10025 for any later page.
        String url = Config.getUrlPost("UserInvoice", "invoiceList");
        Params params = new Params();
        params.put("page", curr + "");
        params.put("limit", "20");
        new HttpResults(TicketApplyListActivity.this, handler, isShow, "正在加载申请列表...")
                .getData(url, HttpResults.HTTPPOST, new TicketOrderListData(), params, curr == 1 ? 10024 : 10025);
    }

    private void cancelApply(String invoice_id) {
        // Posts the invoice_id to the cancel endpoint. The reply comes back as 10070 and is parsed
        // as BaseData.
        String url = Config.getUrlPost("UserInvoice", "cancelInvoiceApply");
        Params params = new Params();
        params.put("invoice_id", invoice_id);
        new HttpResults(TicketApplyListActivity.this, handler, true, "取消申请中...")
                .getData(url, HttpResults.HTTPPOST, new BaseData(), params, 10070);
    }

    @Subscriber(tag = "fresh_apply_list")
    public void freshList(String msg) {
        curr = 1;
        getCouponData(false);
    }
}
