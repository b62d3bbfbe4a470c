/*
 * Shows one paged list of messages (logistics, system or activity), chosen by the msg_type extra
 * and fetched 20 at a time from the Msg/getMsgList endpoint. onCreate reads the type and calls
 * init, which builds a type-specific adapter over the shared msgList and starts an automatic
 * refresh. Both refresh and load-more go through getMsgList, which tags each request with a
 * page-dependent what-code. handler receives the reply, replaces or extends msgList, drives the
 * refresh and load-more indicators, and switches between the list and the empty view. currPage is
 * the shared cursor: refresh resets it to 1, and load-more increments it before requesting.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.evrotec.lovebuildingmaterials.data.MessageListData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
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

/**
 * custom:物流消息、系统消息、活动消息页（列表）
 **/
public class MessageListActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.sw_refresh)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.iv_no_data)
    private ImageView iv_no_data;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    @ViewInject(R.id.view_no_data)
    private View view_no_data;


    /**
     * Read once in onCreate; every switch in this class branches on it, and it is also the
     * preferences key under which the last load time is saved.
     */
    private String msg_type; //消息类型 SP_MSG_TRAN:物流消息，SP_MSG_SYS:系统消息，SP_MSG_ACT；活动消息


    /**
     * Backing list shared with mAdapter: the adapter is built over this same object, so handler
     * changes it in place and then notifies the adapter.
     */
    private List<MessageListData.MessageBean> msgList;
    private BaseQuickAdapter mAdapter;

    /**
     * 1-based page cursor sent as the page parameter; 1 means a fresh load and anything higher
     * means a load-more.
     */
    private int currPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_list);
        ViewUtils.inject(this);

        msg_type = getIntent().getStringExtra("msg_type");

        init();
    }


    @OnClick({R.id.iv_left})
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    /**
     * 控件初始化
     */
    private void init() {
        msgList = new ArrayList<>();

        String title = "消息";

        // Formatted before the switch below reassigns title, so the empty-state text keeps the
        // generic word whatever the message type.
        tv_nodata_desc.setText(String.format("暂时没有%s哦~",title));

        mRefreshLayout.setRefreshHeader(new AjcHeader(this));

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the request use what-code 10081 and makes handler clear the
                // list instead of appending to it.
                currPage = 1;
                getMsgList(false);
            }
        });

        switch (msg_type) {
            case "SP_MSG_TRAN": //物流消息
                title = "物流消息";

                // Logistics rows always request the cover image, unlike the other two types, which
                // hide the cover when no image URL is given.
                mAdapter = new BaseQuickAdapter<MessageListData.MessageBean, BaseViewHolder>(R.layout.item_msg_tran, msgList) {
                    @Override
                    protected void convert(BaseViewHolder helper, MessageListData.MessageBean item) {
                        helper.setText(R.id.tv_title, StringUtils.checkStr(item.msg_title))
                                .setText(R.id.tv_goods_title, StringUtils.checkStr(item.summary))
                                .setText(R.id.tv_msg_time, StringUtils.checkStr(item.msg_date_time));

                        ImageLoaderUtil.showImg(item.msg_cover_img, helper.getView(R.id.iv_cover), R.drawable.shape_rect_grayedge_graybg);
                    }
                };
                break;
            case "SP_MSG_SYS": //系统消息
                title = "系统消息";

                mAdapter = new BaseQuickAdapter<MessageListData.MessageBean, BaseViewHolder>(R.layout.item_msg_act_sys, msgList) {
                    @Override
                    protected void convert(BaseViewHolder helper, MessageListData.MessageBean item) {
                        helper.setText(R.id.tv_title, StringUtils.checkStr(item.msg_title))
                                .setText(R.id.tv_msg_content, StringUtils.checkStr(item.summary))
                                .setText(R.id.tv_msg_time, StringUtils.checkStr(item.msg_date_time));

                        // setGone(id, false) sets the cover to GONE so rows without an image
                        // collapse; the else branch must show it again because a recycled row may
                        // have hidden it.
                        if (TextUtils.isEmpty(item.msg_cover_img)) {
                            helper.setGone(R.id.iv_cover, false);
                        } else {
                            helper.setGone(R.id.iv_cover, true);
                            ImageLoaderUtil.showImg(item.msg_cover_img, helper.getView(R.id.iv_cover), R.drawable.shape_rect_grayedge_graybg);
                        }
                    }
                };
                break;
            case "SP_MSG_ACT": //活动消息
                title = "活动消息";

                // Same binding as system messages, on the same row layout.
                mAdapter = new BaseQuickAdapter<MessageListData.MessageBean, BaseViewHolder>(R.layout.item_msg_act_sys, msgList) {
                    @Override
                    protected void convert(BaseViewHolder helper, MessageListData.MessageBean item) {
                        helper.setText(R.id.tv_title, StringUtils.checkStr(item.msg_title))
                                .setText(R.id.tv_msg_content, StringUtils.checkStr(item.summary))
                                .setText(R.id.tv_msg_time, StringUtils.checkStr(item.msg_date_time));

                        if (TextUtils.isEmpty(item.msg_cover_img)) {
                            helper.setGone(R.id.iv_cover, false);
                        } else {
                            helper.setGone(R.id.iv_cover, true);
                            ImageLoaderUtil.showImg(item.msg_cover_img, helper.getView(R.id.iv_cover), R.drawable.shape_rect_grayedge_graybg);
                        }
                    }
                };
                break;


        }

        tv_title.setText(title);

        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(this));

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (msg_type) {
                    case "SP_MSG_TRAN": //物流消息
                        // position indexes msgList directly, which holds because the adapter shows
                        // that same list and no header views are added.
                        startActivity(new Intent(getBaseContext(), OrderDetailActivity.class).putExtra("order_id", msgList.get(position).order_id));
                        break;
                    case "SP_MSG_SYS": //系统消息
                    case "SP_MSG_ACT": //活动消息
                        startActivity(new Intent(getBaseContext(), MessageDetailActivity.class).putExtra("notice_name", msgList.get(position).msg_title).putExtra("url", msgList.get(position).msg_content_link));
                        break;
                }
            }
        });

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request, so going from page 1 to 2 sends what-code 10082
                // and handler appends the result.
                currPage++;
                getMsgList(false);
            }
        }, recycleview);


        // Shows the refresh header and fires the OnRefreshListener above, which performs the first
        // load; nothing else in onCreate requests data.
        mRefreshLayout.autoRefresh();

    }


    /**
     * 获取消息列表
     */
    private void getMsgList(boolean isShowPd) {
        Params params = new Params();

        // Maps the screen type to the server's numeric code: logistics 3, system 1, activity 2.
        switch (msg_type) {
            case "SP_MSG_TRAN": //物流消息
                params.put("msg_type", "3");

                break;
            case "SP_MSG_SYS": //系统消息
                params.put("msg_type", "1");

                break;
            case "SP_MSG_ACT": //活动消息
                params.put("msg_type", "2");

                break;

        }

        params.put("page", currPage + "");
        // Fixed page size of 20; handler compares each reply's size with 20 to decide whether more
        // pages exist.
        params.put("page_size", "20");

        String url = Config.getUrlPost("Msg", "getMsgList");

        // 10081 (10082 for a later page) is the what-code the handler matches; responses with any
        // other code are ignored.
        new HttpResults(this, handler, isShowPd, "正在加载数据...").getData(url, HttpResults.HTTPPOST, new MessageListData(), params, currPage == 1 ? 10081 : 10082);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A later page asked for before the list was reloaded belongs to the old list.
            if (msg.what == 10081 || msg.what == 10082 && currPage > 1) {
                MessageListData bean = (MessageListData) msg.obj;
                if (bean.isSuccess()) {
                    if (currPage == 1) {
                        // Only a successful first-page load stores the server's current_time,
                        // under the msg_type key.
                        SharedPreferencesUtil.saveData(getBaseContext(), msg_type, bean.data.current_time + ""); //更新时间戳

                        msgList.clear();

                        mRefreshLayout.finishRefresh();

                        msgList.addAll(bean.data.msg_list);
                        // Passing the same list keeps msgList and the adapter's data as one object
                        // and resets the adapter's load-more state, so a list that was ended by an
                        // earlier short page can page again.
                        mAdapter.setNewData(msgList);

                        // Worked case: a first page of 12 items is below 20, so load-more ends at
                        // once; exactly 20 leaves it open, and a shorter next page ends it then.
                        if (bean.data.msg_list.size() < 20) {
                            mAdapter.loadMoreEnd();
                        }
                    } else {
                        if (bean.data.msg_list.size() < 20) {
                            mAdapter.loadMoreEnd();
                        } else {
                            mAdapter.loadMoreComplete();
                        }

                        // Appended after the indicator call; notifyDataSetChanged below redraws
                        // the grown list.
                        msgList.addAll(bean.data.msg_list);
                    }
                    mAdapter.notifyDataSetChanged();
                } else {
                    ToastUtils.getInstance().showToast(bean.getMsg());
                    if (currPage == 1) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        // On a failed later page the footer is ended and hidden (gone = true), so
                        // no further pages are requested; currPage keeps its incremented value.
                        mAdapter.loadMoreEnd(true);
                    }
                }

                // Runs after both success and failure, so a failed first load with an empty list
                // still shows the empty view.
                if (msgList.size() > 0){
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
        if (handler != null) {
            // Drops any queued responses so handleMessage never touches views after the activity
            // is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
