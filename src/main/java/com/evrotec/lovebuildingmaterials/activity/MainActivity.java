/*
 * Hosts the app's four bottom tabs (home, category, cart, mine) as fragments in one container. It
 * keeps them in a cache and switches between them by hiding one and showing another. On start it
 * also fetches video upload credentials and report reasons, routes payment-result deep links, and
 * offers a one-tap login when no user is logged in. Network replies arrive through the single
 * handler, keyed by request code; those results are saved or re-posted on the event bus. Other
 * screens drive the tabs, badges and closing of this activity through tagged bus events.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.ContanceVideo;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoMainActivity;
import com.evrotec.lovebuildingmaterials.activity.order.OrderDetailActivity;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.LoginData;
import com.evrotec.lovebuildingmaterials.data.MessageCatData;
import com.evrotec.lovebuildingmaterials.data.UserInfo;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoReportData;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoSTSData;
import com.evrotec.lovebuildingmaterials.fragment.CategoryFragment;
import com.evrotec.lovebuildingmaterials.fragment.HomeFragment;
import com.evrotec.lovebuildingmaterials.fragment.MineFragment;
import com.evrotec.lovebuildingmaterials.fragment.ShopCarFragment;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.managers.SyManager;
import com.evrotec.lovebuildingmaterials.push.PushContent;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.KeyConfig;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.SysUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UmengEventUtils;
import com.evrotec.lovebuildingmaterials.view.widget.BottomBarItem;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseActivity {
    /**
     * Views are filled in by ViewUtils.inject in onCreate; they stay null until then, so nothing
     * may touch them earlier.
     */
    @ViewInject(R.id.main_radio_home)
    private BottomBarItem main_radio_home;
    @ViewInject(R.id.main_radio_category)
    private BottomBarItem main_radio_category;
    @ViewInject(R.id.main_radio_cart)
    private BottomBarItem main_radio_cart;
    @ViewInject(R.id.main_radio_mine)
    private BottomBarItem main_radio_mine;

    /**
     * Index of the visible tab: 0 home, 1 category, 2 cart, 3 mine; changePage and setTabState
     * read it.
     */
    private int currentIndex = 0;

    /**
     * Reused by init, changePage and getFragment, each of which begins and commits its own
     * transaction.
     */
    private FragmentTransaction transaction;
    /**
     * Caches each tab's fragment by index so a tab is created and added only once.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    /**
     * Time in milliseconds of the last back press that showed the exit hint.
     */
    public long firstTime = 0;
    /**
     * Total unread messages from the latest count reply; static, so it is readable without this
     * instance.
     */
    public static int msgCount;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply to syLogin. If the server reports need_register == 1, the login mobile is
                // sent on to RegisteAddressActivity. Otherwise the user info and session key are
                // stored before LOGIN_SUCCESS and FRESH_SHOPCART are posted, so subscribers see a
                // logged-in state.
                case 10003: {
                    LoginData loginData = (LoginData) msg.obj;
                    if (loginData.isSuccess()) {
                        if (loginData.getData().need_register == 1) {
                            Intent intent = new Intent(MainActivity.this, RegisteAddressActivity.class);
                            intent.putExtra("mobile", loginData.getData().login_mobile);
                            intent.putExtra("isSy", true);
                            startActivity(intent);
                        } else {
                            BaseUtil.saveUserInfo(loginData.getData().getLogin_info());
                            BaseUtil.saveSesskey(loginData.getData().getLogin_info().session_key);
                            EventBus.getDefault().post("", "LOGIN_SUCCESS");
                            EventBus.getDefault().post("", "FRESH_SHOPCART");
                        }
                    } else {
                        ToastUtils.getInstance().showToast(loginData.getMsg());
                    }
                    // Logged on both success and failure.
                    LogUtils.e(loginData.getMsg());
                    break;
                }
                // Reply to getMessageCount: sums the unread num of the three categories and skips
                // any that are null. For example, system 2, activity 0 and shipping 3 give 5,
                // which is stored and posted.
                case 10080: {
                    MessageCatData catData = (MessageCatData) msg.obj;
                    if (catData.isSuccess()) {
                        MessageCatData.MessageCatInfo catInfo = catData.data;
                        int count = 0;
                        if (catInfo != null) {
                            if (catData.data.sys_msg_data != null) {
                                count += catData.data.sys_msg_data.num;
                            }
                            if (catData.data.activity_msg_data != null) {
                                count += catData.data.activity_msg_data.num;
                            }
                            if (catData.data.shipping_msg_data != null) {
                                count += catData.data.shipping_msg_data.num;
                            }

                        }
                        msgCount = count;
                        EventBus.getDefault().post(count, "REFRESH_MESSAGE_COUNT");
                    } else {
                        ToastUtils.getInstance().showToast(catData.getMsg());
                    }
                    break;
                }
                case ContanceVideo.VIDEO_STS_DATA: {
                    VideoSTSData stsData = (VideoSTSData) msg.obj;
                    if (stsData.isSuccess()) {
                        // Credentials are kept as JSON under "SP_VIDEO_STS_DATA"; a failed reply
                        // leaves any earlier value in place.
                        SharedPreferencesUtil.saveData(MainActivity.this, "SP_VIDEO_STS_DATA", new Gson().toJson(stsData.getData().getCredentials()));
                    }
                    break;
                }
                case ContanceVideo.VIDEO_REPORT_LIST: {
                    VideoReportData reportData = (VideoReportData) msg.obj;
                    // Saved only when the reply succeeds and carries data.
                    if (reportData.isSuccess() && reportData.getData() != null) {
                        SharedPreferencesUtil.saveData(MainActivity.this, KeyConfig.SP_VIDEO_REPORT_DATA, new Gson().toJson(reportData.getData().getReport_list()));
                    }
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Sticky registration also delivers any sticky event posted before this activity existed,
        // such as a pending MESSAGE_NOTIFICATION.
        EventBus.getDefault().registerSticky(this);
        // Must run before init, because setTabState uses the injected tab views.
        ViewUtils.inject(this);
        init();
        BaseApplication.bindUserId();

        initVideoSTS();
        initVideoReport();
        // Only on a fresh start, so a recreated activity does not open the payment-result screen
        // again for the same link.
        if (savedInstanceState == null) {
            routeIntent(getIntent());
        }

        //通过闪送进登陆页面
        if (!BaseUtil.isLogin()) {
            // When nobody is logged in, a login page opens; the token it returns is exchanged for
            // a session by syLogin.
            SyManager.INSTANCE.openLoginPage(MainActivity.this, token -> syLogin(token));
        }
    }

    @OnClick({R.id.main_radio_home, R.id.main_radio_category, R.id.main_radio_cart, R.id.main_radio_mine,
    R.id.llt_video})
    public void mainClick(View ll) {
        // Tab views map to indexes 0 to 3; the video entry opens a separate activity and leaves
        // the tabs unchanged.
        switch (ll.getId()) {
            case R.id.main_radio_home:
                changePage(0);
                break;
            case R.id.main_radio_category:
                changePage(1);
                break;
            case R.id.main_radio_cart:
                changePage(2);
                break;
            case R.id.main_radio_mine:
                changePage(3);
                break;
            case R.id.llt_video:
                startActivity(new Intent(this, VideoMainActivity.class));
                break;
        }
    }

    private void init() {
        // getFragment adds the fragment hidden in its own transaction; this second transaction
        // then shows it.
        Fragment fragment = getFragment(currentIndex);
        transaction = getSupportFragmentManager().beginTransaction();
        transaction.show(fragment).commitAllowingStateLoss();
        // Creates and adds the cart fragment hidden right away, even though the cart tab is not
        // shown.
        getFragment(2);
        setTabState();
        UserInfo userInfo = BaseUtil.getUserInfo();
        if (userInfo != null) CrashReport.setUserId(userInfo.getMobile_phone());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        routeIntent(intent);
    }

    /**
     * Handles a data URI whose path is "/payResult". Status "success" opens PaySuccessActivity;
     * any other or missing status opens the order list with order_type 1. Other paths and intents
     * without data do nothing.
     */
    private void routeIntent(Intent intent) {
        if (intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                uri.getQueryParameter("orderNo");
                String status = uri.getQueryParameter("status");
                LogUtils.e("ximu", "uri=" + uri.toString());
                if (TextUtils.equals("/payResult", uri.getPath())) {
                    if (TextUtils.equals("success", status)) {
                        startActivity(new Intent(MainActivity.this, PaySuccessActivity.class).putExtra("is_ximu", true));
                    } else {
                        startActivity(new Intent(MainActivity.this, OrderListActivity.class).putExtra("order_type", 1));
                    }
                }
            }
        }
    }

    /**
     * 设置按钮的选中和未选中状态
     */
    private void setTabState() {
        main_radio_home.setStatus(currentIndex == 0);
        main_radio_category.setStatus(currentIndex == 1);
        main_radio_cart.setStatus(currentIndex == 2);
        main_radio_mine.setStatus(currentIndex == 3);
    }

    private void changePage(int position) {
        // Tapping the tab already shown does nothing, so the analytics event below is not sent
        // twice.
        if (currentIndex == position) {
            return;
        }
        if (position == 0) {
            UmengEventUtils.uHomePage(MainActivity.this);
        }
        Fragment fragment = getFragment(position);
        transaction = getSupportFragmentManager().beginTransaction();
        // Hide and show happen in one transaction, so only one tab fragment is visible afterwards;
        // commitAllowingStateLoss lets this run even after state has been saved.
        Fragment currentFragment = fragments.get(currentIndex);
        transaction.hide(currentFragment);
        transaction.show(fragment).commitAllowingStateLoss();
        currentIndex = position;
        setTabState();
    }

    /**
     * 得到fragment
     */
    private Fragment getFragment(int position) {
        // Fragments are created on first request and added hidden to the container with the index
        // as tag. Later calls return the cached instance.
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            switch (position) {
                case 0:
                    fragment = new HomeFragment();
                    break;
                case 1:
                    fragment = new CategoryFragment();
                    break;
                case 2:
                    fragment = new ShopCarFragment();
                    break;
                case 3:
                    fragment = new MineFragment();
                    break;
            }
            if (!fragment.isAdded()) {
                fragments.put(position, fragment);
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.add(R.id.fragement_main_content, fragment, position + "").hide(fragment);
                transaction.commitAllowingStateLoss();
            }
        }
        return fragment;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Two back presses within 1000 ms exit. firstTime starts at 0, so the first press always
        // only shows the hint. A press at 5000 ms and another at 5600 ms differ by 600, which
        // exits the app; the exit path still passes the event on to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long secondTime = System.currentTimeMillis();
            if (secondTime - firstTime > 1000) {
                //如果两次按键时间间隔大于1000毫秒，则不退出
                ToastUtils.getInstance().showToast("再按一次，返回桌面");
                firstTime = secondTime;// 更新firstTime
                return true;
            } else {
                //两次按键小于1秒时，退出应用
                BaseUtil.exitApp(BaseApplication.mContext);
                finish();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Subscriber(tag = "MAIN_ACTIVE")
    public void mainActive(int postion) {
        // Event value 3 selects the cart tab at index 2; value 2 and other values are ignored.
        switch (postion) {
            case 0:
                changePage(0);
                break;
            case 1:
                changePage(1);
                break;
            case 3:
                changePage(2);
                break;
        }
    }

    /**
     * message.obj must be an Integer, because it is cast to int. Only what == 4 is handled: it
     * shows the mine tab's badge when the count is positive.
     */
    @Subscriber(tag = "RED_POINT_NUM")
    public void redPoint(Message message){
        if (message == null){
            return;
        }
        int count = (int) message.obj;
        switch (message.what){
            case 4:
                main_radio_mine.isShowNotify(count > 0);
                break;
        }

    }

    /**
     * Clears the badges on all four tabs.
     */
    @Subscriber(tag = "LOGIN_OUT")
    public void logout(String message) {
        main_radio_mine.isShowNotify(false);
        main_radio_home.isShowNotify(false);
        main_radio_category.isShowNotify(false);
        main_radio_cart.isShowNotify(false);
    }

    @Subscriber(tag = "CLOSE_MAINACTIVITY")
    public void close(String message) {
        finish();
    }

    @Subscriber(tag = "MESSAGE_NOTIFICATION")
    public void onReceiveStickyEvent(PushContent event) {

        // Opens a screen chosen by the push action only when a user is logged in and the SysUtil
        // check passes. A null action is treated as empty and falls to the message category list.
        if (BaseUtil.isLogin() && event != null) {
            if (SysUtil.isExsitMianActivity(this)) {
                Intent intent = new Intent();
                switch (event.getAction() == null ? "" : event.getAction()){
                    case "bonus_list":
                        intent.setClass(this, UserCouponActivity.class);
                        break;
                    case "notice_detail":
                        intent.setClass(this, MessageDetailActivity.class);
                        intent.putExtra("notice_id", StringUtils.checkStr(event.getNotice_id()));
                        break;
                    case "order_detail":
                        intent.setClass(this, OrderDetailActivity.class);
                        intent.putExtra("order_id", StringUtils.checkStr(event.getOrder_id()));
                        break;
                    default:
                        intent.setClass(this, MessageCatListActivity.class);
                        break;
                }
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the unread total on every return to this screen, without a progress mask.
        getMessageCount(false);
    }

    private void syLogin(String result) {
        String urlString = Config.getUrlPost("user", "flashLogin");
        HashMap<String, String> map = new HashMap<>();
        map.put("flash_token", result);
        HttpResults result1 = new HttpResults(MainActivity.this, handler, true, "登录中...");
        // Shows a "登录中..." progress mask; the reply comes back to the handler as 10003.
        result1.getData(urlString, HttpResults.HTTPPOST, new LoginData(), map, 10003);
    }

    private void getMessageCount(boolean showMask) {
        // Without a login there is nothing to count, so no request is sent.
        if (!BaseUtil.isLogin()) {
            return;
        }
        Params params = new Params();
        // Sends the last-read time of each category, stored under SP_MSG_ACT, SP_MSG_SYS and
        // SP_MSG_TRAN, with "" when none is saved. The reply arrives as 10080.
        params.put("activity_msg_read_time", SharedPreferencesUtil.getData(this, "SP_MSG_ACT", "").toString());
        params.put("sys_msg_read_time", SharedPreferencesUtil.getData(this, "SP_MSG_SYS", "").toString());
        params.put("shipping_msg_read_time", SharedPreferencesUtil.getData(this, "SP_MSG_TRAN", "").toString());

        String urlString = Config.getUrlPost("Msg", "getUnReadMsgNum");
        HttpResults result = new HttpResults(this, handler, showMask, "获取消息数据...");
        result.getData(urlString, HttpResults.HTTPPOST, new MessageCatData(), params, 10080);
    }

    /**
     * Posts with empty params and no progress mask; the handler stores the returned credentials.
     */
    public void initVideoSTS() {
        String urlString = Config.getVideoUrlPost("video", "assumeRole");
        HttpResults result = new HttpResults(this, handler, false, "请求sts数据...");
        result.getData(urlString, HttpResults.HTTPPOST, new VideoSTSData(), new Params(), ContanceVideo.VIDEO_STS_DATA);
    }

    /** The report reasons VideoReportDialog lists, kept like the STS data. */
    public void initVideoReport() {
        String urlString = Config.getVideoUrlPost("video", "reportList");
        HttpResults result = new HttpResults(this, handler, false, "请求举报原因...");
        result.getData(urlString, HttpResults.HTTPPOST, new VideoReportData(), new Params(), ContanceVideo.VIDEO_REPORT_LIST);
    }
}
