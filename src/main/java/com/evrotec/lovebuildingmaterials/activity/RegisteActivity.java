/*
 * Runs the first step of registration: the user enters a phone number, requests an SMS code, ticks
 * the agreement box and submits the code for checking. Edits to either text field re-evaluate the
 * next button. The send-code button starts a request plus a countdown that is scheduled only if
 * the server accepts it. One handler dispatches replies by request code, 10028 for sending and
 * 10096 for verifying. A verified code opens RegisteAddressActivity with the phone, the code and
 * the optional invite code. Agreement links open PublicWebActivity, and onDestroy stops the timer
 * and drops queued messages.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.FindPswData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RegisteActivity extends BaseActivity {

    @ViewInject(R.id.iv_clean)
    private ImageView iv_clean;
    @ViewInject(R.id.cb_check)
    private AppCompatCheckBox cb_check;
    @ViewInject(R.id.tv_next)
    private Button tv_next;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_leader_code)
    private EditText et_leader_code;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_send_code)
    private TextView tv_send_code;

    /**
     * timer and timerTask are created together in startTimer and replaced on each send. time holds
     * the seconds left and is reset to 60 when the countdown ends.
     */
    private Timer timer;
    private TimerTask timerTask;
    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registe);
        ViewUtils.inject(this);
        init();
        // A phone number passed in is prefilled with the cursor placed after it; setText also
        // fires the watcher, so the clean icon and the button state update.
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            et_phone.setText(phone);
            et_phone.setSelection(phone.length());
        }
    }

    private void init() {
        tv_title.setText("注册");
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edit) {
                // The clean icon shows only for non-blank input, and each edit re-runs
                // checkBtnStatus.
                iv_clean.setVisibility(edit.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
                checkBtnStatus();
            }
        });

        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkBtnStatus();
            }
        });
    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    @OnClick({R.id.iv_left, R.id.iv_clean, R.id.tv_next, R.id.tv_send_code, R.id.tv_agreement, R.id.tv_agreement2})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                onBackPressed();
                break;
            case R.id.tv_next:
                gotoNext(true);
                break;
            case R.id.tv_send_code:
                // Only the phone format is checked before sending; the countdown itself is started
                // later, from the handler.
                String phone = et_phone.getText().toString().trim();
                if (!StringUtils.isPhoneNum(phone)) {
                    ToastUtils.getInstance().showCenterToast("请输入正确的手机号");
                    return;
                }
                startTimer(phone);
                break;
            case R.id.iv_clean:
                et_phone.setText("");
                break;
            case R.id.tv_agreement:
                startActivity(new Intent(RegisteActivity.this, PublicWebActivity.class).
                        putExtra("title", "用户协议").
                        putExtra("url", "http://appapi.example/index.php/index/show_buyer_contract"));
                break;
            case R.id.tv_agreement2:
                startActivity(new Intent(RegisteActivity.this, PublicWebActivity.class).
                        putExtra("title", "隐私政策").
                        putExtra("url", "http://appapi.example/index.php/index/privacy"));
                break;
        }
    }

    /**
     * Checks length only: an 11-character phone and a 6-character code enable the button, while 10
     * and 6 keep it disabled. The agreement box and empty fields are checked later in gotoNext.
     */
    private void checkBtnStatus() {
        boolean isEnable = et_phone.getText().toString().trim().length() >= 11 &&
                et_code.getText().toString().trim().length() >= 6;
        tv_next.setEnabled(isEnable);
    }

    private void startTimer(String mobile) {
        // Cancelling the previous Timer stops two countdowns from running when the code is
        // requested again.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The request is sent before timerTask exists. This works because the reply comes through
        // handler on the main thread, after this method has returned and timerTask has been
        // assigned.
        getSMSCode(mobile);
        // Scheduled once the code has been sent successfully
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread, and the UI update is posted to the main thread.
                // Starting from 60, the first tick at delay 0 shows 59s. The 60th tick reaches 0,
                // cancels the task and the timer, re-enables the button and sets time back to 60.
                time--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_send_code.setText(time + "s");
                        tv_send_code.setEnabled(false);
                        if (time <= 0) {
                            timerTask.cancel();
                            if (timer != null) {
                                timer.cancel();
                            }
                            tv_send_code.setEnabled(true);
                            time = 60;
                            tv_send_code.setText("重新获取");
                        }
                    }
                });
            }
        };
    }

    private void gotoNext(boolean showDialog) {
        if (!cb_check.isChecked()) {
            ToastUtils.getInstance().showCenterToast("请先阅读勾选协议");
            return;
        }
        final String phone = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.getInstance().showCenterToast("手机号不能为空");
            return;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().showToast("验证码不能为空");
            return;
        }
        String url = Config.getUrlPost("user", "check_user_verifycode");
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("code", code);
        // The request carries type 2 and request code 10096, which must match the handler's case;
        // showDialog controls the progress dialog.
        map.put("type", "2");
        HttpResults httpResults = new HttpResults(RegisteActivity.this, handler, showDialog, "登录中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new BaseData(), map, 10096);

    }

    private void getSMSCode(String mobile) {
        String url = Config.getUrlPost("user", "send_reg_verifycode");
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        HttpResults httpResults = new HttpResults(RegisteActivity.this, handler, true, "正在发送验证码...");
        httpResults.getData(url, HttpResults.HTTPPOST, new FindPswData(), map, 10028);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10028:
                    FindPswData findPswData = (FindPswData) msg.obj;
                    if (findPswData.isSuccess()) {
                        // After a successful send the countdown ticks once a second, starting at
                        // once. On failure the new, still unscheduled timer is cancelled. The
                        // server message is shown in both cases.
                        timer.schedule(timerTask, 0, 1000);
                    } else {
                        timer.cancel();
                    }
                    ToastUtils.getInstance().showToast(findPswData.getMsg());
                    break;
                case 10096:
                    BaseData baseData = (BaseData) msg.obj;
                    if (baseData.isSuccess()) {
                        Intent i = new Intent(RegisteActivity.this, RegisteAddressActivity.class);
                        // The values are re-read from the fields when the reply arrives, so they
                        // reflect what the fields hold at that moment.
                        i.putExtra("mobile", et_phone.getText().toString().trim());
                        i.putExtra("code", et_code.getText().toString().trim());
                        i.putExtra("invite_code", et_leader_code.getText().toString().trim());
                        startActivity(i);
                    } else {
                        ToastUtils.getInstance().showToast(baseData.getMsg());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // timer is set whenever timerTask is, since startTimer assigns both, so it is cancelled
        // here without its own null check.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }
}
