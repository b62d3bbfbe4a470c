/*
 * First step of password recovery: the user enters an account name, requests a verification code,
 * types it and submits. Requesting a code calls the send endpoint and starts a 60-second countdown
 * on the button, driven by a java.util.Timer; isTiming rejects repeat requests until it ends. The
 * send reply (10028) stores the mobile number returned by the server, and confirmCode later sends
 * that number with the code (10035). On success, PswEditActivity opens with mobile, code and type
 * 1, and this screen closes. The next button is enabled only while both fields are non-empty.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.FindPswData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.view.DefindTextviewListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 找回密码
 */
public class FindPswActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(R.id.tv_get_security_code)
    private TextView tv_get_security_code;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.iv_clear_code)
    private ImageView iv_clear_code;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;

    /**
     * Kept as fields so onDestroy can remove exactly these listeners.
     */
    private DefindTextviewListener codeListener;
    private DefindTextviewListener usernameListener;
    /**
     * True from the moment a code is requested until the countdown reaches 0.
     */
    private boolean isTiming = false;
    /**
     * One Timer serves every countdown during this activity's life; onDestroy cancels it.
     */
    private Timer timer = new Timer();
    private TimerTask timerTask;
    /**
     * Seconds left on the countdown; it is reset to 60 when a countdown finishes.
     */
    private int time = 60;
    private String username;
    /**
     * Set only by a successful 10028 reply; confirmCode sends this value, not the typed username.
     */
    private String mobile;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psw);
        ViewUtils.inject(this);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        et_code.removeTextChangedListener(codeListener);
        et_username.removeTextChangedListener(usernameListener);
        timer.cancel();
        // Dropping pending messages keeps a late network reply from reaching handleMessage after
        // the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @OnClick({R.id.iv_left, R.id.iv_clear_code, R.id.tv_next, R.id.tv_get_security_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;

            case R.id.iv_clear_code:
                et_code.setText("");
                break;

            case R.id.tv_get_security_code: //获取验证码
                //判断手机号码是否为空
                username = et_username.getText().toString();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.getInstance().showToast("请输入手机号!");
                    return;
                }
                startTimer(username);
                break;

            case R.id.tv_next: //下一步
                //判断用户名是否为空
                username = et_username.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    ToastUtils.getInstance().showToast("用户名不能为空!");
                    return;
                }
                //判断验证码是否为空
                code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.getInstance().showToast("验证码不能为空!");
                    return;
                }
                // Submits with the stored mobile and the trimmed code; the outcome arrives as
                // 10035.
                confirmCode();
                break;
        }
    }

    private void init() {
        tv_title.setText("找回密码");
        codeListener = new DefindTextviewListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The clear icon is visible only while the code field holds text.
                if (s.length() > 0) {
                    iv_clear_code.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_code.setVisibility(View.GONE);
                }
                showButtonEnable();
            }
        };
        et_code.addTextChangedListener(codeListener);

        usernameListener = new DefindTextviewListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                showButtonEnable();
            }
        };
        et_username.addTextChangedListener(usernameListener);
    }

    /**
     * The request is sent before the countdown starts, and the countdown runs whatever the reply
     * is. With delay 0 and period 1000 ms, the first tick shows 59 at once, and the 60th tick
     * reaches 0 and restores the resend label.
     */
    private void startTimer(String userName) {
        if (isTiming) {
            ToastUtils.getInstance().showToast("短时间内不能重复获取");
            return;
        }
        getSecurityCode(userName);
        isTiming = true;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The count drops on the Timer's background thread, while the label changes go
                // through runOnUiThread because views may only be touched on the main thread.
                time--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_get_security_code.setText(time + "秒");
                        if (time <= 0) {
                            // Only the task is cancelled, so the shared Timer can schedule the
                            // countdown for the next request.
                            timerTask.cancel();
                            tv_get_security_code.setText("重新发送");
                            isTiming = false;
                            time = 60;
                        }
                    }
                });
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    //获取验证码
    private void getSecurityCode(String userName) {
        String url = Config.getUrlPost("user", "send_user_verifycode");
        FindPswData data = new FindPswData();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        // Shows a blocking dialog; the reply arrives on the handler as 10028.
        HttpResults mHttpResults = new HttpResults(this, handler, true, "正在获取验证码...");
        mHttpResults.getData(url, HttpResults.HTTPPOST, data, params, 10028);
    }

    //确认验证码
    private void confirmCode() {
        String url = Config.getUrlPost("user", "check_user_verifycode");
        BaseData data = new BaseData();
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        HttpResults mHttpResults = new HttpResults(this, handler, true, "正在验证验证码...");
        mHttpResults.getData(url, HttpResults.HTTPPOST, data, params, 10035);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10028:
                    FindPswData baseData1 = (FindPswData) msg.obj;
                    if (baseData1.isSuccess()) {
                        // The server message is toasted whether or not the send succeeded.
                        mobile = baseData1.getData().getMobile();
                    }
                    ToastUtils.getInstance().showToast(baseData1.getMsg());
                    break;
                case 10035:
                    BaseData baseData2 = (BaseData) msg.obj;
                    if (baseData2.isSuccess()) {
                        // type 1 is passed along with the verified mobile and code.
                        startActivity(new Intent(FindPswActivity.this,PswEditActivity.class)
                                .putExtra("mobile",mobile)
                                .putExtra("code",code)
                                .putExtra("type",1));
                        finish();
                    }else {
                        ToastUtils.getInstance().showToast(baseData2.getMsg());
                    }
                    break;
            }
        }
    };

    /**
     * Called from both text listeners, so either field's edits re-evaluate the button.
     */
    private void showButtonEnable() {
        boolean codeEnable = !TextUtils.isEmpty(et_code.getText());
        boolean nameEnable = !TextUtils.isEmpty(et_username.getText());
        tv_next.setEnabled(codeEnable && nameEnable);
    }
}
