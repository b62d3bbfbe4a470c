/*
 * Shows the three message categories (activity, system, shipping), each with its latest message,
 * its time and an unread badge. The data comes from the same unread-count request MainActivity
 * uses, sent with the last-read times stored under SP_MSG_ACT, SP_MSG_SYS and SP_MSG_TRAN. Tapping
 * a category opens MessageListActivity with that same key as msg_type and hides the badge locally.
 * Data is fetched once in onCreate, so badges are not reloaded when the user comes back.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.MessageCatData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.TimeUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MessageCatListActivity extends BaseActivity {
    @ViewInject(R.id.tv_msg_act_content)
    private TextView tv_msg_act_content;                //活动

    @ViewInject(R.id.tv_msg_act_time)
    private TextView tv_msg_act_time;                //活动

    @ViewInject(R.id.tv_msg_act_unreadnum)
    private TextView tv_msg_act_unreadnum;                //活动

    @ViewInject(R.id.tv_msg_sys_content)
    private TextView tv_msg_sys_content;                //系统

    @ViewInject(R.id.tv_msg_sys_time)
    private TextView tv_msg_sys_time;                //系统

    @ViewInject(R.id.tv_msg_sys_unreadnum)
    private TextView tv_msg_sys_unreadnum;                //系统

    @ViewInject(R.id.tv_msg_tran_content)
    private TextView tv_msg_tran_content;               //物流

    @ViewInject(R.id.tv_msg_tran_time)
    private TextView tv_msg_tran_time;                //物流

    @ViewInject(R.id.tv_msg_tran_unreadnum)
    private TextView tv_msg_tran_unreadnum;                //物流

    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    private TextView tv_title;                         //标题

    /**
     * Latest successful reply; showMsgInfo renders from it.
     */
    private MessageCatData.MessageCatInfo messageCatInfo;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only a successful reply replaces messageCatInfo and redraws; a failure shows the
                // server message and keeps the old data.
                case 10080: {
                    MessageCatData catData = (MessageCatData) msg.obj;
                    if (catData.isSuccess()) {
                        messageCatInfo = catData.data;
                        showMsgInfo();
                    } else {
                        ToastUtils.getInstance().showToast(catData.getMsg());
                    }

                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_cat);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        // The title is set first, then the data is requested with a progress mask.
        tv_title.setText("消息");
        getMsgData(true);
    }

    /**
     * A null category leaves its three views as the layout left them.
     */
    private void showMsgInfo() {
        if (messageCatInfo == null) {
            return;
        }
        if (messageCatInfo.activity_msg_data != null) {
            // last_msg_time is treated as seconds and converted to milliseconds. The 1000L keeps
            // the product long: 3,000,000 seconds becomes 3,000,000,000 ms, which is past int's
            // limit of 2,147,483,647.
            tv_msg_act_time.setText(TimeUtils.formatDayTime(messageCatInfo.activity_msg_data.last_msg_time * 1000L));
            tv_msg_act_content.setText(StringUtils.checkStr(messageCatInfo.activity_msg_data.last_msg));
            // The badge shows only for a positive count; the text is set even when the badge is
            // hidden.
            tv_msg_act_unreadnum.setVisibility(messageCatInfo.activity_msg_data.num > 0 ? View.VISIBLE : View.GONE);
            tv_msg_act_unreadnum.setText(messageCatInfo.activity_msg_data.num + "");
        }

        if (messageCatInfo.sys_msg_data != null) {
            tv_msg_sys_time.setText(TimeUtils.formatDayTime(messageCatInfo.sys_msg_data.last_msg_time * 1000L));
            tv_msg_sys_content.setText(StringUtils.checkStr(messageCatInfo.sys_msg_data.last_msg));
            tv_msg_sys_unreadnum.setVisibility(messageCatInfo.sys_msg_data.num > 0 ? View.VISIBLE : View.GONE);
            tv_msg_sys_unreadnum.setText(messageCatInfo.sys_msg_data.num + "");
        }

        if (messageCatInfo.shipping_msg_data != null) {
            tv_msg_tran_time.setText(TimeUtils.formatDayTime(messageCatInfo.shipping_msg_data.last_msg_time * 1000L));
            tv_msg_tran_content.setText(StringUtils.checkStr(messageCatInfo.shipping_msg_data.last_msg));
            tv_msg_tran_unreadnum.setVisibility(messageCatInfo.shipping_msg_data.num > 0 ? View.VISIBLE : View.GONE);
            tv_msg_tran_unreadnum.setText(messageCatInfo.shipping_msg_data.num + "");
        }
    }

    @OnClick({R.id.rlt_act, R.id.rlt_sys, R.id.rlt_tran, com.aliyun.svideo.record.R.id.iv_left})
    public void onClick(View v) {
        switch (v.getId()) {
            // The badge is hidden right away without a new request.
            case R.id.rlt_act:  //活动
                startActivity(new Intent(MessageCatListActivity.this, MessageListActivity.class).putExtra("msg_type", "SP_MSG_ACT"));
                tv_msg_act_unreadnum.setVisibility(View.GONE);
                break;
            case R.id.rlt_sys:  //系统
                startActivity(new Intent(MessageCatListActivity.this, MessageListActivity.class).putExtra("msg_type", "SP_MSG_SYS"));
                tv_msg_sys_unreadnum.setVisibility(View.GONE);
                break;
            case R.id.rlt_tran:  //物流
                startActivity(new Intent(MessageCatListActivity.this, MessageListActivity.class).putExtra("msg_type", "SP_MSG_TRAN"));
                tv_msg_tran_unreadnum.setVisibility(View.GONE);
                break;
            case com.aliyun.svideo.record.R.id.iv_left:  //返回
                finish();
                break;
        }
    }

    /**
     * isClean is passed to HttpResults as its mask flag; the reply is handled as 10080.
     */
    private void getMsgData(boolean isClean) {
        Params params = new Params();
        params.put("activity_msg_read_time", SharedPreferencesUtil.getData(this, "SP_MSG_ACT", "").toString());
        params.put("sys_msg_read_time", SharedPreferencesUtil.getData(this, "SP_MSG_SYS", "").toString());
        params.put("shipping_msg_read_time", SharedPreferencesUtil.getData(this, "SP_MSG_TRAN", "").toString());

        String urlString = Config.getUrlPost("Msg", "getUnReadMsgNum");
        HttpResults result = new HttpResults(this, handler, isClean, "正在消息数据...");
        result.getData(urlString, HttpResults.HTTPPOST, new MessageCatData(), params, 10080);
    }
}
