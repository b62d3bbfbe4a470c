/*
 * Collects a phone number and an SMS verification code, then opens PswEditActivity with both and
 * closes itself. Requesting a code posts the number to the send_verifycode endpoint and starts a
 * 60-second countdown on the request button, during which repeat requests are refused. Text
 * watchers on both fields keep the Next button enabled only while neither field is empty. For a
 * logged-in user who has a mobile number, that number is prefilled and the field is locked.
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
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.view.DefindTextviewListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 验证手机页面
 */

public class ConfirmPhoneActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @ViewInject(R.id.iv_clear_code)
    private ImageView iv_clear_code;
    @ViewInject(R.id.tv_get_security_code)
    private TextView tv_get_security_code;
    @ViewInject(R.id.tv_next)
    private TextView tv_next;
    @ViewInject(R.id.et_tel)
    private EditText et_tel;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    /**
     * Set while the resend countdown runs. The timer task changes time and this flag, and
     * startTimer reads the flag to refuse repeats.
     */
    private boolean isTiming = false;
    private TimerTask timerTask;
    /**
     * One Timer serves the whole activity. Each code request schedules a new task on it, and
     * onDestroy cancels it.
     */
    private final Timer timer = new Timer();
    /**
     * Seconds left before another code may be requested. It is put back to 60 when the countdown
     * finishes.
     */
    private int time = 60;
    private DefindTextviewListener codeListener;
    private DefindTextviewListener mobileListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone);
        ViewUtils.inject(this);
        init();
    }

    @OnClick({R.id.iv_left, R.id.tv_next, R.id.tv_get_security_code, R.id.iv_clear_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left://返回
                finish();
                break;
            case R.id.tv_get_security_code:
                String phone = et_tel.getText().toString();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.getInstance().showToast("请输入手机号!");
                    return;
                }
                // Requesting a code needs only a non-empty phone number. No format check is done
                // here.
                startTimer(phone);
                break;
            case R.id.tv_next://下一步
                String tel = et_tel.getText().toString().trim();
                if (TextUtils.isEmpty(tel)) {
                    ToastUtils.getInstance().showToast("手机号码不能为空!");
                    return;
                }
                String code = et_code.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.getInstance().showToast("验证码不能为空!");
                    return;
                }
                // The code is not checked here; it is passed on with the mobile number for
                // PswEditActivity to use.
                startActivity(new Intent(this, PswEditActivity.class)
                        .putExtra("mobile", tel)
                        .putExtra("code", code));
                finish();
                break;
            case R.id.iv_clear_code://清空
                et_code.setText("");
                break;
        }
    }

    private void init() {
        tv_title.setText("验证手机");
        if (BaseUtil.isLogin()) {
            String mobile = BaseUtil.getUserInfo().getMobile_phone();
            if (!TextUtils.isEmpty(mobile)) {
                et_tel.setText(mobile);
                et_tel.setSelection(mobile.length());
                // A logged-in user's stored mobile number is shown and locked. The cursor is
                // placed at its end first.
                et_tel.setEnabled(false);
            }
        }
        codeListener = new DefindTextviewListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // The clear icon is shown only while the code field holds text.
                if (s.length() > 0) {
                    iv_clear_code.setVisibility(View.VISIBLE);
                } else {
                    iv_clear_code.setVisibility(View.GONE);
                }
                showButtonEnable();
            }
        };
        et_code.addTextChangedListener(codeListener);

        mobileListener = new DefindTextviewListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                showButtonEnable();
            }
        };
        et_tel.addTextChangedListener(mobileListener);
    }

    private void startTimer(String tel) {
        if (isTiming) {
            ToastUtils.getInstance().showToast("短时间内不能重复获取");
            return;
        }
        // The request is sent before the countdown starts, and the countdown runs whether or not
        // the request succeeds.
        getSecurityCode(tel);
        isTiming = true;
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so the view update is posted to the UI
                // thread. The first tick runs at once, showing "59秒", and the label reaches "重新发送"
                // about 59 seconds later.
                time--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_get_security_code.setText(time + "秒");
                        if (time <= 0) {
                            // Only this task is cancelled, so the shared Timer stays usable for
                            // the next request.
                            timerTask.cancel();
                            tv_get_security_code.setText("重新发送");
                            isTiming = false;
                            time = 60;
                        }

                    }
                });
            }
        };
        // Starts with no delay and repeats every 1000 ms until the task cancels itself.
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * 获取手机验证码
     */
    private void getSecurityCode(String tel) {
        String url = Config.getUrlPost("user", "send_verifycode");
        BaseData baseData = new BaseData();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("sess_key", BaseUtil.getSesskey());
        hashMap.put("mobile", tel);
        new HttpResults(this, handler, true, "正在获取验证码...").getData(url,
                HttpResults.HTTPPOST, baseData, hashMap, 10028);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10028://获取验证码
                    BaseData baseData = (BaseData) msg.obj;
                    // The result of isSuccess is not used: the server's message is shown as a
                    // toast on success and on failure alike.
                    baseData.isSuccess();
                    ToastUtils.getInstance().showToast(baseData.getMsg());
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        et_code.removeTextChangedListener(codeListener);
        et_tel.removeTextChangedListener(mobileListener);
        // Cancelling the Timer stops a countdown still running, so no tick updates the views after
        // the activity is gone.
        timer.cancel();
    }

    /**
     * 更新界面填写验证码情况
     */
    private void showButtonEnable() {
        // Next is enabled only when both fields are non-empty. Whitespace counts as content here,
        // although the Next click trims it.
        boolean enable = !TextUtils.isEmpty(et_code.getText()) && !TextUtils.isEmpty(et_tel.getText());
        tv_next.setEnabled(enable);

    }

}
