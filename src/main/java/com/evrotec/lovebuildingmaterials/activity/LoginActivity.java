/*
 * Signs a user in by one of several routes and hands the session on to the rest of the app. The
 * routes are: mobile plus SMS code, account plus password, a one-tap token from SyManager, or a
 * WeChat or QQ identity. Each request goes through HttpResults with a message code. The results
 * come back to one Handler, which switches on that code. The fields union_type, union_id, time,
 * timer and timerTask carry state between the click handlers, the network callbacks and the
 * countdown. The text tag on tv_login_change ("0" for SMS, "1" for password) decides which rules
 * checkLoginStatus, changeLoginUI and goLogin apply.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.google.gson.Gson;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.FindPswData;
import com.evrotec.lovebuildingmaterials.data.LoginData;
import com.evrotec.lovebuildingmaterials.data.QQLoginData;
import com.evrotec.lovebuildingmaterials.data.WXLoginData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.managers.SyManager;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.SysUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.DefaultUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.iv_username_clean)
    private ImageView iv_username_clean;
    @ViewInject(R.id.et_username)
    private EditText et_username;
    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.et_pwd)
    private EditText et_pwd;
    @ViewInject(R.id.tv_login_change)
    private TextView tv_login_change;
    @ViewInject(R.id.tv_send_code)
    private TextView tv_send_code;
    @ViewInject(R.id.tv_login)
    private Button tv_login;
    @ViewInject(R.id.cb_check)
    private AppCompatCheckBox cb_check;
    /**
     * Third-party login kind sent with union_id: set to 1 for WeChat and 2 for QQ just before that
     * login starts, and -1 until one is chosen.
     */
    private int union_type = -1;
    private String union_id;
    private CommDialog commDialog;
    /**
     * Seconds left on the resend countdown; the timer task lowers it and resets it to 60 when it
     * reaches zero.
     */
    private int time = 60;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Created with no looper argument, so it runs on the thread that builds the activity;
     * HttpResults is given this handler and the message code it switches on.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 账号、验证码及闪验登录结果
                case 10003:
                    LoginData loginData = (LoginData) msg.obj;
                    if (loginData.isSuccess()) {
                        // need_register == 1 means the number is known to the server but has no
                        // account yet, so the user goes to RegisteAddressActivity with the
                        // server's login_mobile instead of being signed in.
                        if (loginData.getData().need_register == 1) {
                            Intent intent = new Intent(LoginActivity.this, RegisteAddressActivity.class);
                            intent.putExtra("mobile", loginData.getData().login_mobile);
                            intent.putExtra("isSy", true);
                            startActivity(intent);
                        }
                        else {
                            // Only this route remembers the typed username under SP_USERNAME,
                            // which init reads back to prefill the field next time.
                            String mobile = et_username.getText().toString().trim();
                            SharedPreferencesUtil.saveData(LoginActivity.this, "SP_USERNAME", mobile);
                            BaseUtil.saveUserInfo(loginData.getData().getLogin_info());
                            BaseUtil.saveSesskey(loginData.getData().getLogin_info().session_key);
                            EventBus.getDefault().post("", "LOGIN_SUCCESS");
                            EventBus.getDefault().post("", "FRESH_SHOPCART");
                            // nexttype defaults to 0, which opens MainActivity; any other value
                            // just finishes, returning to whoever started this screen.
                            if (getIntent().getIntExtra("nexttype", 0) == 0) {
                                startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            }

                        }
                        // Finishes in both the register and signed-in cases, so the login screen
                        // never stays on the back stack.
                        finish();
                    }
                    else {
                        ToastUtils.getInstance().showToast(loginData.getMsg());
                    }
                    LogUtils.e(loginData.getMsg());
                    break;


                // 发送验证码结果
                case 10028:
                    FindPswData data2 = (FindPswData) msg.obj;
                    if (data2.isSuccess()) {
                        // The countdown task built in startTimer only starts once the server
                        // confirms the code was sent; on failure the button keeps its label and
                        // stays enabled.
                        timer.schedule(timerTask, 0, 1000);
                    }
                    else {
                        // Code "1002" is treated as "number not registered" and offers
                        // registration instead of showing the server message.
                        if (TextUtils.equals(data2.getCode(), "1002")) {
                            showRegisterDialog();
                        }
                        else {
                            ToastUtils.getInstance().showToast(data2.getMsg());
                        }
                    }
                    break;
                // 微信授权换取 unionid 结果
                case 10032:
                    WXLoginData wxLoginData = (WXLoginData) msg.obj;
                    // An empty unionid means the WeChat exchange failed, and errmsg from the same
                    // response is shown instead.
                    if (!TextUtils.isEmpty(wxLoginData.getUnionid())) {
                        union_id = wxLoginData.getUnionid();
                        unionLogin();
                    }
                    else {
                        ToastUtils.getInstance().showToast(wxLoginData.getErrmsg());
                    }
                    break;
                // 第三方登录结果
                case 10034:
                    LoginData loginData3 = (LoginData) msg.obj;
                    if (loginData3.isSuccess()) {
                        BaseUtil.saveUserInfo(loginData3.getData().getLogin_info());
                        BaseUtil.saveSesskey(loginData3.getData().getLogin_info().session_key);
                        EventBus.getDefault().post("", "LOGIN_SUCCESS");
                        EventBus.getDefault().post("", "FRESH_SHOPCART");
                        if (getIntent().getIntExtra("nexttype", 0) == 0) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        finish();
                    }
                    else {
                        // Code "404" means the third-party id has no linked account, so
                        // BindActivity is opened with the current union_type and union_id to link
                        // one.
                        if (TextUtils.equals("404", loginData3.getCode())) {
                            unionBind();
                        }
                        else {
                            ToastUtils.getInstance().showToast(loginData3.getMsg());
                        }
                    }
                    LogUtils.e(loginData3.getMsg());
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Injection must come before init, which reads the injected views; calling them first
        // would hit null fields.
        ViewUtils.inject(this);
        init();
        if (!BaseUtil.isLogin()) {
            // The one-tap page opens only when no session exists; its token callback feeds
            // syLogin, whose result goes to the same 10003 branch as manual login.
            SyManager.INSTANCE.openLoginPage(this, token -> syLogin(token));
        }
    }

    private void init() {
        tv_title.setText("登录");
        et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon shows only when the trimmed text is non-empty, so a field of
                // spaces hides it.
                iv_username_clean.setVisibility((s.toString().trim().length() > 0) ? View.VISIBLE : View.GONE);
                checkLoginStatus();
            }
        });
        et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLoginStatus();
            }
        });
        // The watcher is attached before this setText, so prefilling also updates the clear icon
        // and the login button state.
        String mobile = (String) SharedPreferencesUtil.getData(LoginActivity.this, "SP_USERNAME", "");
        et_username.setText(mobile);
    }

    @Override
    public void onBackPressed() {
        // When MainActivity is already running, normal back handling returns to it; otherwise it
        // is started so that leaving login never leaves the app with no screen.
        if (SysUtil.isExsitMianActivity(this)) {
            LogUtils.d("login","isExsitMianActivity = true");
            super.onBackPressed();
        }
        else {
            LogUtils.d("login","isExsitMianActivity = false");
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();

    }

    @OnClick({R.id.tv_send_code, R.id.tv_login, R.id.tv_login_change, R.id.tv_agreement1, R.id.tv_agreement2, R.id.tv_registe, R.id.iv_username_clean, com.aliyun.svideo.record.R.id.iv_left, R.id.iv_login_qq, R.id.iv_login_wx})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.aliyun.svideo.record.R.id.iv_left:
                onBackPressed();
                break;
            case R.id.iv_username_clean:
                et_username.setText("");
                break;
            case R.id.tv_send_code:
                String phone = et_username.getText().toString().trim();
                // The countdown and the request start only for a valid phone number; startTimer
                // sends the code itself.
                if (StringUtils.isPhoneNum(phone)) {
                    startTimer(phone);
                }
                else {
                    ToastUtils.getInstance().showCenterToast("请输入正确的手机号");
                }
                break;
            case R.id.tv_login:
                goLogin(true);
                break;
            case R.id.tv_login_change:
                changeLoginUI();
                break;
            case R.id.tv_agreement1:
                startActivity(new Intent(this, PublicWebActivity.class)
                        .putExtra("title", "用户协议")
                        .putExtra("url", "http://appapi.example/index.php/index/show_buyer_contract"));
                break;
            case R.id.tv_agreement2:
                startActivity(new Intent(this, PublicWebActivity.class)
                        .putExtra("title", "隐私政策")
                        .putExtra("url", "http://appapi.example/index.php/index/privacy"));
                break;
            case R.id.tv_registe:
                startActivity(new Intent(this, RegisteActivity.class));
                break;
            case R.id.iv_login_wx:
                // Both third-party buttons require the agreement checkbox, like goLogin, and
                // record union_type before starting so the later unionLogin call sends the right
                // kind.
                if (cb_check.isChecked()) {
                    union_type = 1;
                    wxLogin();
                }
                else {
                    ToastUtils.getInstance().showCenterToast("请先阅读勾选协议");
                }
                break;
            case R.id.iv_login_qq:
                if (cb_check.isChecked()) {
                    union_type = 2;
                    QQLogin();
                }
                else {
                    ToastUtils.getInstance().showCenterToast("请先阅读勾选协议");
                }
                break;

        }
    }

    /**
     * Receives the WeChat authorization code posted on the "WX_LOGIN" event and trades it for an
     * access token response; message 10032 then reads its unionid and calls unionLogin.
     */
    @Subscriber(tag = "WX_LOGIN")
    public void wxLogin(String code) {
        StringBuffer url = new StringBuffer();
        url.append("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=");
        url.append(code);
        url.append("&grant_type=authorization_code");
        HttpResults wxResults = new HttpResults(this, handler, false, "正在加载中...");
        wxResults.getData(url.toString(), HttpResults.HTTPGET, new WXLoginData(), null, 10032);
    }

    /**
     * Requires tv_login_change to carry a tag, since getTag().toString() is called directly. In
     * SMS mode ("0") the button enables only at 11+ username characters and 6+ code characters.
     * For example, 10 digits keeps it disabled. In password mode any non-empty pair enables it.
     */
    private void checkLoginStatus() {
        if (TextUtils.equals("0", tv_login_change.getTag().toString())) {
            tv_login.setEnabled(!(et_username.getText().toString().trim().length() < 11 || et_pwd.getText().toString().trim().length() < 6));
        }
        else {
            tv_login.setEnabled(!(et_username.getText().toString().trim().length() <= 0 || et_pwd.getText().toString().trim().length() <= 0));
        }
    }


    /**
     * Switches between the two modes by reading the current tag and writing the opposite one at
     * the end. Both branches clear et_pwd, which fires the watcher while the tag still holds the
     * old mode; the empty field disables the button under either rule.
     */
    private void changeLoginUI() {
        boolean isPwd;
        if (TextUtils.equals("0", tv_login_change.getTag().toString())) {
            isPwd = true;
            tv_login_change.setText("使用验证码登录");
            tv_send_code.setVisibility(View.GONE);
            // Password mode accepts any text up to 25 characters for the account, because account
            // names need not be phone numbers; the username is kept as typed.
            et_username.setInputType(InputType.TYPE_CLASS_TEXT);
            et_username.setHint("请输入用户账号");
            et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
            et_pwd.setText("");
            et_pwd.setHint("请输入密码");
            et_pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        }
        else {
            isPwd = false;
            tv_login_change.setText("使用密码登录");
            tv_send_code.setVisibility(View.VISIBLE);
            // Entering SMS mode keeps the username only if it is already a valid phone number,
            // since it then goes to the SMS endpoint as the mobile.
            if (!StringUtils.isPhoneNum(et_username.getText().toString())) {
                et_username.setText("");
            }
            et_username.setHint("请输入手机号");
            et_username.setInputType(InputType.TYPE_CLASS_PHONE);
            et_username.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
            et_pwd.setText("");
            et_pwd.setHint("验证码");
            et_pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
            et_pwd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        }
        tv_login_change.setTag(isPwd ? "1" : "0");
    }

    private void showRegisterDialog() {
        // Only the tv_ok button acts here: it opens registration with the typed phone prefilled
        // and dismisses the dialog.
        commDialog = new CommDialog("未注册", "该手机号尚未注册，是否立即注册？", "等一等", "立即注册", v -> {
            if (v.getId() == R.id.tv_ok) {
                startActivity(new Intent(LoginActivity.this, RegisteActivity.class).putExtra("phone", et_username.getText().toString().trim()));
                commDialog.dismiss();

            }
        });
        commDialog.show(getSupportFragmentManager(), "");
    }

    /*验证码或密码登录*/
    private void goLogin(boolean isDialog) {

        // The checks run in order: agreement checkbox, then non-empty username, then non-empty
        // password or code, and the first failure stops with a toast.
        if (!cb_check.isChecked()) {
            ToastUtils.getInstance().showCenterToast("请先阅读勾选协议");
            return;
        }
        String username = et_username.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            ToastUtils.getInstance().showCenterToast("账号不能为空");
            return;
        }
        String pwd = et_pwd.getText().toString().trim();
        // The same tag test as checkLoginStatus decides both the empty-field message and which
        // endpoint and parameter names are used.
        boolean isSms = TextUtils.equals("0", tv_login_change.getTag().toString());
        if (TextUtils.isEmpty(pwd)) {
            ToastUtils.getInstance().showToast(isSms ? "验证码不能为空" : "密码不能为空");
            return;
        }
        // isDialog is passed through to HttpResults along with the loading text shown during the
        // request.
        HttpResults loginResults = new HttpResults(this, handler, isDialog, "登录中...");

        String url;
        HashMap<String, String> map = new HashMap<>();
        // SMS login posts mobile and code to userSmsLogin; password login posts user_name and
        // password to userLogin. Both are answered under 10003.
        if (isSms) {
            url = Config.getUrlPost("user", "userSmsLogin");
            map.put("mobile", username);
            map.put("code", pwd);
        }
        else {
            url = Config.getUrlPost("user", "userLogin");
            map.put("user_name", username);
            map.put("password", pwd);
        }
        loginResults.getData(url, HttpResults.HTTPPOST, new LoginData(), map, 10003);

    }

    private void startTimer(String phone) {
        // Cancels any earlier Timer so a repeated tap never leaves two countdowns running.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The code request is sent before the task exists, but the task is only scheduled when
        // message 10028 reports success.
        getSecurityCode(phone);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The decrement runs on the timer thread before the UI update, so the first tick
                // at delay 0 already shows "59s".
                time--;
                runOnUiThread(() -> {
                    tv_send_code.setText(time + "s");
                    tv_send_code.setEnabled(false);
                    // At zero the countdown cancels itself, re-enables the button with a retry
                    // label and restores time to 60 for the next request.
                    if (time <= 0) {
                        if (timerTask != null) {
                            timerTask.cancel();
                        }
                        if (timer != null) {
                            timer.cancel();
                        }
                        tv_send_code.setEnabled(true);
                        time = 60;
                        tv_send_code.setText("重新获取");
                    }
                });
            }
        };
    }

    private void getSecurityCode(String phone) {
        String loginUrl = Config.getUrlPost("user", "sendLoginSmsCode");
        FindPswData data = new FindPswData();
        HttpResults getSecurityResults = new HttpResults(LoginActivity.this, handler, true, "正在发送验证码...");
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", phone);
        // The result arrives as message 10028, whose success starts the countdown and whose "1002"
        // code offers registration.
        getSecurityResults.getData(loginUrl, HttpResults.HTTPPOST, data, map, 10028);
    }

    /**
     * Shared by WeChat and QQ: sends whichever union_type and union_id were last stored, answered
     * as message 10034.
     */
    private void unionLogin() {
        String  loginUrl= Config.getUrlPost("user", "unionLogin");
        LoginData bannerData = new LoginData();
        HttpResults unionBind = new HttpResults(this, handler, false, "正在登录...");
        HashMap<String, String> map = new HashMap<>();
        map.put("union_type", union_type + "");
        map.put("union_id", union_id);
        unionBind.getData(loginUrl, HttpResults.HTTPPOST, bannerData, map, 10034);
    }

    private void wxLogin() {
        // Stops with a toast when WeChat is not installed; otherwise the authorization request
        // goes to the WeChat app, and its code returns through the "WX_LOGIN" event.
        if (!BaseApplication.api.isWXAppInstalled()) {
            ToastUtils.getInstance().showToast("您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "diandi_wx_login";
        BaseApplication.api.sendReq(req);
    }

    private void QQLogin() {
        if (null != BaseApplication.mTencent) {
            // Login starts only when mTencent exists and has no valid session; in any other case
            // the click does nothing.
            if (!BaseApplication.mTencent.isSessionValid()) {//判断是否登陆过
                BaseApplication.mTencent.login(LoginActivity.this, "all", new DefaultUiListener() {
                    @Override
                    public void onComplete(Object result) {
                        LogUtils.e("qq result:" + result);
                        // The result's JSON is parsed into QQLoginData, and only a non-empty
                        // openid becomes union_id and starts unionLogin; other results end
                        // silently apart from the log.
                        if (null != result && !TextUtils.isEmpty(result.toString())) {
                            QQLoginData bindResult = new Gson().fromJson(result.toString(), QQLoginData.class);
                            if (null != bindResult && !TextUtils.isEmpty(bindResult.openid)) {
                                union_id = bindResult.openid;
                                unionLogin();
                            }
                        }

                    }

                    @Override
                    public void onError(UiError e) {
                        LogUtils.e("onError:" + "code:" + e.errorCode + ", msg:"
                                + e.errorMessage + ", detail:" + e.errorDetail);
                    }

                    @Override
                    public void onCancel() {
                        LogUtils.e("onCancel");
                    }
                });
            }
        }
    }

    /**
     * Sends both third-party fields, so it must run after union_type and union_id are set, as in
     * the 10034 branch.
     */
    private void unionBind() {
        startActivity(new Intent(this, BindActivity.class)
                .putExtra("union_type", union_type)
                .putExtra("union_id", union_id)
        );
    }

    /**
     * The token from SyManager's login page is posted as flash_token, and the reply is handled
     * under 10003 like manual login.
     */
    private void syLogin(String token) {
        String  loginUrl= Config.getUrlPost("user", "flashLogin");
        HttpResults syResults = new HttpResults(this, handler, true, "登录中...");
        HashMap<String, String> map = new HashMap<>();
        map.put("flash_token", token);
        syResults.getData(loginUrl, HttpResults.HTTPPOST, new LoginData(), map, 10003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ 登录回调
        if (requestCode == 11101) {
            // Same QQ result handling as in QQLogin, for results that come back through this
            // activity rather than the login listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, new DefaultUiListener() {
                @Override
                public void onComplete(Object result) {
                    LogUtils.e("qq result:" + result);
                    if (null != result && !TextUtils.isEmpty(result.toString())) {
                        QQLoginData bindResult = new Gson().fromJson(result.toString(), QQLoginData.class);
                        if (null != bindResult && !TextUtils.isEmpty(bindResult.openid)) {
                            union_id = bindResult.openid;
                            unionLogin();
                        }
                    }

                }

                @Override
                public void onError(UiError e) {
                    LogUtils.e("onError:" + "code:" + e.errorCode + ", msg:"
                            + e.errorMessage + ", detail:" + e.errorDetail);
                }

                @Override
                public void onCancel() {
                    LogUtils.e("onCancel");
                }
            });
        }
        // Called for every request code, so results this activity does not handle still reach the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Cancels the countdown so it cannot keep posting UI updates after the activity is gone.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
        }

        if (handler != null) {
            // Drops queued messages so no late login result reaches a destroyed activity.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

}
