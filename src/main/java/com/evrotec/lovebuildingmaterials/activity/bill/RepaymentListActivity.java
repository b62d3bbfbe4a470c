/*
 * Shows the user's repayment records as a paged list of 20 per page, with pull-to-refresh,
 * load-more and tap-to-open-detail. Refresh resets currPage to 1 and load-more increments it, and
 * both call getMsgList. getMsgList tags the request 10081 for the first page and 10082 for later
 * pages. handler replaces or appends repaymentList depending on currPage, updates the adapter's
 * load-more state and toggles the empty-data view. Tapping a row opens RepaymentDetailActivity
 * with that record's id.
 */
package com.evrotec.lovebuildingmaterials.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BillRepaymentListData;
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

import java.util.ArrayList;
import java.util.List;

public class RepaymentListActivity extends BaseActivity {
    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.view_no_data)
    private View view_no_data;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    @ViewInject(R.id.iv_no_data)
    private ImageView iv_no_data;
    @ViewInject(R.id.sw_refresh)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    private BaseQuickAdapter mAdapter;
    private List<BillRepaymentListData.RepaymentBean> repaymentList;
    /**
     * The page number is 1-based and shared by the listeners, getMsgList and handler. handler
     * reads its value when the response arrives, not the value that was sent with the request.
     */
    private int currPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({com.aliyun.svideo.record.R.id.iv_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.aliyun.svideo.record.R.id.iv_left:          //返回
                finish();
                break;
        }
    }

    private void init() {
        repaymentList = new ArrayList<>();
        tv_title.setText("还款记录");
        tv_nodata_desc.setText("暂时没有还款记录哦~");
        mRefreshLayout.setRefreshHeader(new AjcHeader(this));
        // Pull-to-refresh restarts from page 1 without a dialog, since the refresh header already
        // shows progress.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            currPage = 1;
            getMsgList(false);
        });

        mAdapter = new BaseQuickAdapter<BillRepaymentListData.RepaymentBean, BaseViewHolder>(R.layout.item_bill_repayment, repaymentList) {
            @Override
            protected void convert(BaseViewHolder helper, BillRepaymentListData.RepaymentBean item) {
                helper.setText(com.aliyun.svideo.record.R.id.tv_title, StringUtils.checkStr(item.add_date) + "还款");
                // Statuses -1, 0 and 1 show the server's status text, in red for -1 and green for
                // 0 or 1. Status 2 shows the bank transfer amount prefixed with "¥ " in a neutral
                // color. Other statuses set no status text here.
                switch (item.status) {
                    case -1:
                    case 0:
                    case 1:
                        helper.setText(R.id.tv_status, StringUtils.checkStr(item.status_txt))
                                .setTextColor(R.id.tv_status, getResources().getColor(item.status == -1 ? R.color.main_red : R.color.color_green));
                        break;
                    case 2:
                        helper.setText(R.id.tv_status, "¥ " + StringUtils.formatDoubleMoney(item.bank_transfer_amount))
                                .setTextColor(R.id.tv_status, getResources().getColor(R.color.color_3));
                        break;
                }
            }
        };

        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(this));

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(getBaseContext(), RepaymentDetailActivity.class);
            // position indexes repaymentList, the same list the adapter renders, so the id matches
            // the tapped row.
            intent.putExtra("id", repaymentList.get(position).id);
            startActivity(intent);
        });

        // Each load-more bumps the page and requests it. A refresh later sets currPage back to 1.
        mAdapter.setOnLoadMoreListener(() -> {
            currPage++;
            getMsgList(false);
        }, recycleview);

        // Triggers the refresh listener above, so the first load goes through the same page-1 path
        // as a manual pull.
        mRefreshLayout.autoRefresh();
    }

    private void getMsgList(boolean isShowDialog) {
        Params params = new Params();
        params.put("page", "" + currPage);
        params.put("page_size", "20");
        String url = Config.getUrlPost("UserReceivable", "getRepaymentList");
        // The tag is chosen from currPage when the request is sent: 10081 for page 1 and 10082 for
        // any later page.
        new HttpResults(this, handler, isShowDialog, "正在加载数据...").getData(url, HttpResults.HTTPPOST, new BillRepaymentListData(), params, currPage == 1 ? 10081 : 10082);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A later page asked for before the list was reloaded belongs to the old list.
            if (msg.what == 10081 || msg.what == 10082 && currPage > 1) {
                BillRepaymentListData data = (BillRepaymentListData) msg.obj;
                if (data.isSuccess()) {
                    // Page 1 replaces the list. Fewer than 20 rows, for example 7, means there is
                    // no next page, so load-more is ended right away.
                    if (currPage == 1) {
                        repaymentList.clear();
                        mRefreshLayout.finishRefresh();
                        repaymentList.addAll(data.data.repayment_list);
                        mAdapter.setNewData(repaymentList);
                        if (data.data.repayment_list.size() < 20) {
                            mAdapter.loadMoreEnd();
                        }
                    } else {
                        // 20 matches the page_size sent. A full page of 20 calls loadMoreComplete
                        // so another page can be requested, and a short page ends load-more.
                        if (data.data.repayment_list.size() < 20) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.loadMoreComplete();
                        }
                        repaymentList.addAll(data.data.repayment_list);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.getInstance().showToast(data.getMsg());
                    // On failure the spinner that is running is stopped: the refresh header for
                    // page 1, or load-more for later pages, which is ended rather than retried.
                    if (currPage == 1) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        mAdapter.loadMoreEnd(true);
                    }
                }
                // Runs after every accepted response, success or failure, so the empty view shows
                // whenever the list ends up with no rows.
                if (repaymentList.size() > 0) {
                    view_no_data.setVisibility(View.GONE);
                    mRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    view_no_data.setVisibility(View.VISIBLE);
                    mRefreshLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued results and nulls the handler, so a late page response cannot touch the
        // views after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
