/*
 * Links a third-party account, identified by the union_id and union_type intent extras, to a phone
 * number that the user confirms with an SMS code. Tapping send posts the number and starts a
 * 60-second countdown once the server accepts it. That reply also sets isRegiste, which decides
 * what the bind button does. For an existing number it binds and logs in directly. For a new
 * number it only checks the code and hands the collected fields to RegisteAddressActivity. Every
 * network reply comes back through the shared handler, keyed by the message code each request
 * passes to HttpResults.getData.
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

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.FindPswData;
import com.evrotec.lovebuildingmaterials.data.LoginData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;

public class BindActivity extends BaseActivity {

    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_phone)
    private EditText et_phone;
    @ViewInject(R.id.et_code)
    private EditText et_code;
    @ViewInject(R.id.et_leader_code)
    private EditText et_leader_code;
    @ViewInject(R.id.iv_clean)
    private ImageView iv_clean;
    @ViewInject(R.id.btn_bind)
    private Button btn_bind;
    @ViewInject(R.id.tv_send_code)
    private TextView tv_send_code;

    /**
     * Both union fields are read once in init and forwarded unchanged to the bind or registration
     * request.
     */
    private String union_id;
    private int union_type;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left on the resend countdown; the timer thread decrements it and the UI thread
     * resets it to 60 when it reaches zero.
     */
    private int time = 60;

    /**
     * Only the successful send-code reply in the handler changes this flag, so before a code is
     * sent the bind button always takes the direct-bind path.
     */
    private boolean isRegiste = false;//判断是否需要注册,false为直接绑定

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        tv_title.setText("账户绑定");
        // A missing extra yields -1, which is later sent as the string "-1".
        union_type = getIntent().getIntExtra("union_type",-1);
        union_id = getIntent().getStringExtra("union_id");
        et_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon shows only while the trimmed phone text is non-empty.
                iv_clean.setVisibility(editable.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
                // Both fields are checked after trimming, for example an 11-digit phone with a
                // 5-character code keeps the button disabled until a sixth character is typed.
                btn_bind.setEnabled(et_phone.getText().toString().trim().length() >=11 && et_code.getText().toString().trim().length() >= 6);
            }
        });
        et_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The same rule is repeated here so editing either field re-evaluates the button.
                btn_bind.setEnabled(et_phone.getText().toString().trim().length() >=11 && et_code.getText().toString().trim().length() >= 6);
            }
        });
    }

    @OnClick(value = {R.id.iv_left, R.id.iv_clean, R.id.btn_bind, R.id.tv_send_code})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.iv_clean:
                // Clearing the text fires the phone watcher, which hides the icon and disables the
                // bind button.
                et_phone.setText("");
                break;
            case R.id.btn_bind:
                if (isRegiste) {
                    checkCode();
                } else {
                    unionBind();
                }
                break;
            case R.id.tv_send_code:
                String mobile = et_phone.getText().toString();
                // The untrimmed text is tested, so only a truly empty field is rejected here.
                if (TextUtils.isEmpty(mobile)) {
                    ToastUtils.getInstance().showToast("请输入手机号!");
                    return;
                }
                startTimer(mobile);
                break;
        }
    }

    /**
     * Runs on the main thread, so it can touch the views; msg.what matches the code given to
     * getData and msg.obj holds the parsed response of the type passed there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10003:
                    LoginData data = (LoginData) msg.obj;
                    if (data.isSuccess()) {
                        String mobile = et_phone.getText().toString().trim();
                        // On a successful bind, the trimmed phone is stored as the saved username
                        // and the returned login info and session key are persisted before the two
                        // EventBus events are posted.
                        SharedPreferencesUtil.saveData(BindActivity.this, "SP_USERNAME", mobile);
                        BaseUtil.saveUserInfo(data.getData().getLogin_info());
                        BaseUtil.saveSesskey(data.getData().getLogin_info().session_key);
                        EventBus.getDefault().post("", "LOGIN_SUCCESS");
                        EventBus.getDefault().post("", "FRESH_SHOPCART");
                        startActivity(new Intent(BindActivity.this,MainActivity.class));
                        // Finishing here removes the bind screen so back from MainActivity does
                        // not return to it.
                        finish();
                    } else {
                        ToastUtils.getInstance().showToast(data.getMsg());
                    }
                    break;
                case 10099:
                    BaseData data6 = (BaseData) msg.obj;
                    if (data6.isSuccess()) {
                        // A verified code for a new number moves to registration with every field
                        // as a trimmed string, union_type converted with +""; this screen stays
                        // open underneath.
                        Intent intent = new Intent(BindActivity.this,RegisteAddressActivity.class);
                        intent.putExtra("union_id",union_id);
                        intent.putExtra("union_type",union_type+"");
                        intent.putExtra("mobile",et_phone.getText().toString().trim());
                        intent.putExtra("code",et_code.getText().toString().trim());
                        intent.putExtra("invite_code",et_leader_code.getText().toString().trim());
                        startActivity(intent);
                    } else {
                        ToastUtils.getInstance().showToast(data6.getMsg());
                    }
                    break;
                case 10028:
                    FindPswData data2 = (FindPswData) msg.obj;
                    if (data2.isSuccess()) {
                        // The countdown starts only when the server accepts the send request, and
                        // its message is shown on success or failure.
                        isRegiste = data2.getData().isIs_new_mobile();
                        timer.schedule(timerTask, 0, 1000);
                    }
                    ToastUtils.getInstance().showToast(data2.getMsg());
                    break;
            }
        }
    };

    /**
     * Any earlier timer is cancelled and replaced, so repeated taps never leave two countdowns
     * running.
     */
    private void startTimer(String mobile) {
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The request goes out before the task is built; the 10028 handler case later schedules
        // the timerTask created below with no delay and a one-second period.
        getCode(mobile);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Tick trace: 60 becomes 59 on the first run, shown as "59s"; after the sixtieth
                // tick it reaches 0 and the else-free block below restores the button.
                time--;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_send_code.setText(time + "s");
                        tv_send_code.setEnabled(false);
                        if (time <= 0) {
                            // Only the task is cancelled, and time returns to 60 so the next send
                            // starts a full countdown.
                            timerTask.cancel();
                            tv_send_code.setEnabled(true);
                            time = 60;
                            tv_send_code.setText("重新获取");
                        }
                    }
                });

            }
        };

    }


    /**
     * 获取验证码
     */
    private void getCode(String mobile) {
        // The response is parsed into FindPswData and delivered with code 10028, whose data
        // carries the is-new-mobile flag.
        String url = Config.getUrlPost("user", "send_union_bind_verifycode");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        HttpResults result = new HttpResults(this, handler, true,
                "正在获取验证码...");
        result.getData(url, HttpResults.HTTPPOST, new FindPswData(), params,
                10028);
    }

    /**
     * 检验验证码
     */
    private void checkCode() {
        // Used only when the number is new; it verifies the code without binding, and the reply
        // arrives as 10099.
        String mobile = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.getInstance().showCenterToast("手机号不能为空");
            return;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().showCenterToast("验证码不能为空");
            return;
        }

        String url = Config.getUrlPost("user", "check_user_verifycode");
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        // The type value is sent as the string "5".
        params.put("type",5+"");
        HttpResults result = new HttpResults(this, handler, true,
                "验证中...");
        result.getData(url, HttpResults.HTTPPOST, new BaseData(), params,
                10099);
    }

    /**
     * 绑定账户
     */
    private void unionBind() {
        String mobile = et_phone.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.getInstance().showCenterToast("手机号不能为空");
            return;
        }
        String code = et_code.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ToastUtils.getInstance().showCenterToast("验证码不能为空");
            return;
        }

        // Used for numbers that already have an account; success returns LoginData that the 10003
        // case turns into a logged-in session.
        String url = Config.getUrlPost("user", "unionBind");
        HttpResults result = new HttpResults(this, handler,true,null);
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("union_type",union_type+"");
        params.put("union_id",union_id);
        result.getData(url, HttpResults.HTTPPOST, new LoginData(), params, 10003);
    }

    @Override
    protected void onDestroy() {
        // startTimer assigns timer before timerTask, so a non-null task implies a non-null timer
        // here; stopping both keeps the task from posting UI updates after the activity is gone.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }
}
