/*
 * Shows one message in a web view. If the intent carries a url, that page is loaded at once with
 * the session key appended. Otherwise the message is fetched by notice_id, and the title and
 * content link from the reply are used. The handler is cleared in onDestroy.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.MessageInfoData;
import com.evrotec.lovebuildingmaterials.defindview.ProgressWebView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MessageDetailActivity extends BaseActivity {

    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    TextView tv_title;

    @ViewInject(R.id.webView)
    private ProgressWebView pw_webview;

    /**
     * All three are read from the launching intent in init; any may be null.
     */
    private String notice_id;
    private String notice_name;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({com.aliyun.svideo.record.R.id.iv_left})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.aliyun.svideo.record.R.id.iv_left:
                finish();
                break;
        }
    }

    private void init() {
        notice_id = getIntent().getStringExtra("notice_id");
        notice_name = getIntent().getStringExtra("notice_name");
        url = getIntent().getStringExtra("url");
        tv_title.setText(StringUtils.checkStr(notice_name));
        // With no url, the page address has to come from the server using notice_id.
        if (TextUtils.isEmpty(url)) {
            getMessageDeatilData(true);
        } else {
            // "&sess_key=" is appended as-is, so the url must already contain a query string.
            pw_webview.loadUrl(url + "&sess_key=" + BaseUtil.getSesskey());
            LogUtils.d("h5", "url=" + url);
        }
    }

    private void getMessageDeatilData(boolean isClean) {
        String urlString = Config.getUrlPost("Msg", "getMsgInfo");
        Params params = new Params();
        params.put("notice_id", StringUtils.checkStr(notice_id));
        // A null message means no progress text is given to HttpResults.
        HttpResults result = new HttpResults(this, handler, isClean, null);
        result.getData(urlString, HttpResults.HTTPPOST, new MessageInfoData(), params, 10044);
    }

    /**
     * Initialised with the instance, before onCreate, so it is already set when init starts a
     * request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10044: {
                    MessageInfoData infoData = (MessageInfoData) msg.obj;
                    if (infoData.isSuccess()) {
                        // A successful reply without message info returns and leaves the screen
                        // unchanged.
                        if (infoData.data == null || infoData.data.msg_info == null) {
                            return;
                        }

                        MessageInfoData.MessageBean msg_info = infoData.data.msg_info;
                        // The server title replaces the notice_name title set in init.
                        tv_title.setText(StringUtils.checkStr(msg_info.msg_title));
                        pw_webview.loadUrl(msg_info.msg_content_link + "&sess_key=" + BaseUtil.getSesskey());
                    } else {
                        ToastUtils.getInstance().showToast(infoData.getMsg());
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any messages still queued for this handler once the screen is gone.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
