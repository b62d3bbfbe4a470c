/*
 * Robolectric tests that drive the account screens reached from the mine tab from end to end, each
 * test acting as a user would: log in through TestLogin, walk the app's own start path in start,
 * tap a tool tile, then follow each screen the app asks for with TestHost.next. Loads finish
 * asynchronously, so assertions wait with TestHost.await or TestHost.settle, and they read lists
 * and tabs through the row and page helpers. The field main holds the current test's MainActivity,
 * and tapTool and scan both read it, so mineTool or start must run before them. Some tests also
 * set system state by hand: granted permissions, the running-task list, and the system property
 * that points the scanner at an image.
 */
package com.evrotec.lovebuildingmaterials.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.TestLogin;
import com.evrotec.lovebuildingmaterials.data.GridViewItemBean;
import com.evrotec.lovebuildingmaterials.push.PushContent;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.alibaba.sdk.android.push.MessageReceiver;
import com.evrotec.lovebuildingmaterials.activity.order.OrderDetailActivity;
import com.evrotec.lovebuildingmaterials.utils.JavaScriptInterface;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.smtt.sdk.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;

import javax.imageio.ImageIO;

/** The account screens of the mine tab, messages, push, scan and web pages. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * MainActivity of the running test; it stays null until mineTool or a test assigns it, and
     * tapTool and scan read it, so calling them first fails with a NullPointerException.
     */
    private FragmentActivity main;

    @Test
    public void addressesAreAddedFromAMapSearchEditedAndDeleted() {
        // Waits for the seeded address to load, so the later checks on its default mark compare
        // against a filled list and not an empty one.
        Activity manager = mineTool("我的地址");
        TestHost.await(() -> TestHost.shows(root(manager), "文三路工地"));

        manager.findViewById(R.id.tv_add_address).performClick();
        Activity form = TestHost.next(manager);
        RadioGroup types = form.findViewById(R.id.rg_type);
        TestHost.await(() -> types.getChildCount() == 3);
        types.getChildAt(1).performClick();
        ((EditText) form.findViewById(R.id.et_short_name)).setText("余杭仓库");
        ((EditText) form.findViewById(R.id.et_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13900000001");
        // The region is picked in two hops, form to map to search; picking a search result flows
        // back into the form, which settle lets finish before the address is read.
        form.findViewById(R.id.tv_choose_address).performClick();
        Activity map = TestHost.next(form);
        map.findViewById(R.id.tv_search).performClick();
        Activity search = TestHost.next(map);
        ((EditText) search.findViewById(R.id.et_search)).setText("仓储");
        RecyclerView places = search.findViewById(R.id.recycleview);
        TestHost.await(() -> TestHost.shows(places, "余杭建材仓储中心"));
        row(places, "余杭建材仓储中心").performClick();
        TestHost.settle();
        // The form shows the full address of the chosen search result, not the place name.
        assertEquals("浙江省杭州市余杭区仓前街道良睦路9号", ((TextView) form.findViewById(R.id.tv_choose_address)).getText().toString());
        ((SwitchCompat) form.findViewById(R.id.sw_isdefault)).setChecked(true);
        form.findViewById(R.id.tv_save).performClick();
        TestHost.await(form::isFinishing);
        RecyclerView list = manager.findViewById(R.id.recycleview);
        TestHost.await(() -> TestHost.shows(list, "余杭仓库【仓库】"));
        assertTrue(TestHost.shows(row(list, "余杭仓库"), "[默认]浙江省杭州市余杭区仓前街道良睦路9号 余杭建材仓储中心"));
        assertFalse(TestHost.shows(row(list, "文三路工地"), "[默认]"));

        row(list, "余杭仓库").findViewById(R.id.iv_edite).performClick();
        Activity edit = TestHost.next(manager);
        ((EditText) edit.findViewById(R.id.et_name)).setText("赵六");
        edit.findViewById(R.id.tv_save).performClick();
        TestHost.await(edit::isFinishing);
        TestHost.await(() -> TestHost.shows(list, "赵六 13900000001"));

        row(list, "余杭仓库").findViewById(R.id.iv_edite).performClick();
        Activity delete = TestHost.next(manager);
        // Deleting sits on the edit screen's right icon and needs the confirmation dialog before
        // the screen closes.
        delete.findViewById(R.id.iv_right_icon).performClick();
        positiveButtonOfTheDialog();
        TestHost.await(delete::isFinishing);
        TestHost.await(() -> !TestHost.shows(list, "余杭仓库"));
        // Once the new default is deleted, the remaining address shows the default mark again.
        assertTrue(TestHost.shows(row(list, "文三路工地"), "[默认]"));
    }

    @Test
    public void couponsShowByStatusInTheirTabs() {
        Activity coupons = mineTool("我的优惠券");
        ViewPager pager = coupons.findViewById(R.id.vp_score_pager);
        // Pages 0 and 1 are built with the pager, so requireView works on them at once; page 2
        // only gets a view after its tab is selected below.
        View unused = page(pager, 0), used = page(pager, 1);
        TestHost.await(() -> TestHost.shows(unused, "新人满减券") && TestHost.shows(used, "钢材专享券"));
        // The unused tab shows a count of two coupons, and the coupons of the other statuses must
        // not leak into it.
        assertTrue(TestHost.shows(unused, "2张"));
        assertFalse(TestHost.shows(unused, "钢材专享券") || TestHost.shows(unused, "年货节限时券"));

        ((TabLayout) coupons.findViewById(R.id.tab_score_title)).getTabAt(2).select();
        TestHost.settle();
        View expired = page(pager, 2);
        TestHost.await(() -> TestHost.shows(expired, "年货节限时券"));
        // The unused coupon must be missing from both the expired and the used tab, so each coupon
        // shows under one status only.
        assertFalse(TestHost.shows(expired, "新人满减券") || TestHost.shows(used, "新人满减券"));
    }

    @Test
    public void pointsAreWithdrawnToABankAccount() {
        Activity score = mineTool("我的积分");
        TextView money = score.findViewById(R.id.tv_score_money);
        TestHost.await(() -> money.getText().toString().startsWith("人民币"));
        // Strips all but digits and dots from the label, so a text such as 人民币：¥ 100.00 parses to
        // 100.0.
        double before = Double.parseDouble(money.getText().toString().replaceAll("[^0-9.]", ""));

        score.findViewById(R.id.btn_money).performClick();
        Activity withdraw = TestHost.next(score);
        ((EditText) withdraw.findViewById(R.id.et_money)).setText("12.5");
        ((EditText) withdraw.findViewById(R.id.et_bank_num)).setText("6222020000000000123");
        ((EditText) withdraw.findViewById(R.id.et_bank_name)).setText("工商银行");
        ((EditText) withdraw.findViewById(R.id.et_bank_user)).setText("张三");
        // A valid withdrawal goes straight to the success screen, which shows the amount with two
        // decimals.
        withdraw.findViewById(R.id.tv_next).performClick();
        Activity success = TestHost.next(withdraw);
        assertTrue(success instanceof WithdrawSuccessActivity);
        assertTrue(TestHost.shows(root(success), "¥ 12.50"));

        // The balance must drop by exactly the amount withdrawn, in the same label format; with
        // 100.00 before, the expected text is 人民币：¥ 87.50.
        String after = String.format("人民币：¥ %.2f", before - 12.5);
        TestHost.await(() -> money.getText().toString().equals(after));
        // Page 1 of the score pager lists withdrawal records, where the new one shows its bank
        // number and a pending status; page 0 lists the points entries.
        View records = page(score.findViewById(R.id.vp_score_pager), 1);
        TestHost.await(() -> TestHost.shows(records, "6222020000000000123"));
        assertTrue(TestHost.shows(records, "审核中"));
        assertTrue(TestHost.shows(page(score.findViewById(R.id.vp_score_pager), 0), "积分提现"));
    }

    @Test
    public void theVatQualificationSavedComesBackOnTheNextVisit() {
        Activity title = mineTool("发票信息");
        EditText bank = title.findViewById(R.id.et_company_bank);
        // Waits for the saved qualification to load first, or the load could overwrite the values
        // typed next.
        TestHost.await(() -> bank.getText().length() > 0);
        String number = "62170" + System.nanoTime() % 100000000L;
        bank.setText("建设银行杭州分行");
        ((EditText) title.findViewById(R.id.et_company_bank_num)).setText(number);
        ((CheckBox) title.findViewById(R.id.cb_check)).setChecked(true);
        title.findViewById(R.id.tv_submit_apply).performClick();
        // The submit needs the confirmation dialog, after which settle lets the save finish.
        positiveButtonOfTheDialog();
        TestHost.settle();
        // Closing the screen and tapping the tile again makes a fresh screen that must load the
        // values back from the backend.
        title.finish();

        Activity again = tapTool("发票信息");
        EditText bankNumber = again.findViewById(R.id.et_company_bank_num);
        TestHost.await(() -> bankNumber.getText().toString().equals(number));
        assertEquals("建设银行杭州分行", ((EditText) again.findViewById(R.id.et_company_bank)).getText().toString());
        assertEquals("信息已通过", ((TextView) again.findViewById(R.id.tv_apply_status)).getText().toString());
    }

    @Test
    public void anInvoiceApplicationShowsInTheListAndIsCancelled() {
        Activity list = mineTool("发票申请记录");
        list.findViewById(R.id.tv_add_apply).performClick();
        Activity apply = TestHost.next(list);
        EditText company = apply.findViewById(R.id.tv_company_name);
        // The company name is prefilled from the account, so the test waits for it before filling
        // the rest.
        TestHost.await(() -> company.getText().length() > 0);
        ((EditText) apply.findViewById(R.id.tv_order_money)).setText("321.5");
        ((EditText) apply.findViewById(R.id.tv_revieve_name)).setText("张三");
        ((EditText) apply.findViewById(R.id.tv_revieve_mobile)).setText("13800000000");
        ((EditText) apply.findViewById(R.id.tv_revieve_address)).setText("杭州市西湖区文三路259号");
        apply.findViewById(R.id.tv_add_apply).performClick();
        TestHost.await(apply::isFinishing);
        RecyclerView applications = list.findViewById(R.id.recycleview);
        TestHost.await(() -> TestHost.shows(applications, "¥321.50"));
        View row = row(applications, "¥321.50");
        // The new row must show the company name that the form was prefilled with.
        assertTrue(TestHost.shows(row, company.getText().toString()));

        // The cancel button's id comes from another module's R class.
        row.findViewById(com.aliyun.svideo.base.R.id.tv_cancel).performClick();
        positiveButtonOfTheDialog();
        // The row is looked up again on each check because the list rebinds after a cancel; a
        // cancelled application hides its cancel button.
        TestHost.await(() -> !row(applications, "¥321.50").findViewById(com.aliyun.svideo.base.R.id.tv_cancel).isShown());
        // The status icon is checked by the resource it was created from, which must be the
        // cancelled icon.
        assertEquals(R.mipmap.icon_status_check_cancel, shadowOf(((ImageView) row(applications, "¥321.50")
                .findViewById(R.id.iv_check_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aDealerSeesRebatesAndSalesAndOthersGetTheDealersPage() {
        Activity web = mineTool("经销中心");
        // A buyer who is not a dealer gets the dealers web page under the rebate title.
        assertTrue(web instanceof PublicWebActivity);
        assertEquals("经销返点", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("http://appapi.example/index.php/index/dealers", webView(web).getUrl());

        // Logging in again as the dealer keeps the same main, so the tile decides its target at
        // tap time from the current session.
        TestLogin.as("dealer", TestLogin.PASSWORD);
        Activity dealer = tapTool("经销中心");
        assertTrue(dealer instanceof DealerInfoActivity);
        TextView proprietary = dealer.findViewById(R.id.tv_proprietary_min);
        // The dealer screen fills its tiers from the backend, so the wait is on the first tier's
        // text; the later checks read the tier's rate and the agent maximum.
        TestHost.await(() -> proprietary.getText().toString().startsWith("50 万元"));
        assertTrue(proprietary.getText().toString().contains("返点率1%"));
        assertTrue(((TextView) dealer.findViewById(R.id.tv_agent_max)).getText().toString().startsWith("80 万元"));
    }

    @Test
    public void theMineTabShowsTheMemberBadgeOnceTheBuyerLogsIn() {
        // start itself does not log in, so the mine tab first shows a session with no member
        // badge.
        main = start().get();
        main.findViewById(R.id.main_radio_mine).performClick();
        TestHost.settle();
        View badge = main.findViewById(R.id.iv_user_level);
        assertFalse(badge.isShown());
        TestLogin.asDemo(); // demo's star is 3
        // The badge must appear without restarting the main screen once the login finishes.
        TestHost.await(badge::isShown);
    }

    @Test
    public void myDistributionOpensTheAffiliatePageOfTheSession() {
        Activity web = mineTool("我的分销");
        assertEquals("我的分销", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
        // The page address carries the current session key, so it is built after the login and
        // must match it exactly.
        assertEquals("https://appapi.example/index.php/user/getAffiliate?sess_key=" + BaseUtil.getSesskey()
                + "&os=Android&version_code=202401261", webView(web).getUrl());
    }

    @Test
    public void readingMessagesLowersTheUnreadCountOnTheHomeAndMineTabs() {
        TestLogin.asDemo();
        ActivityController<MainActivity> controller = start();
        main = controller.get();
        main.findViewById(R.id.main_radio_mine).performClick();
        // Clicking the mine tab and then home builds both fragments, so the ones tagged 0 and 3
        // both have views.
        main.findViewById(R.id.main_radio_home).performClick();
        TestHost.settle();
        View home = main.getSupportFragmentManager().findFragmentByTag("0").requireView();
        View mine = main.getSupportFragmentManager().findFragmentByTag("3").requireView();
        TextView homeCount = home.findViewById(R.id.tv_notice_count), mineCount = mine.findViewById(R.id.tv_notice_count);
        TestHost.await(homeCount::isShown);
        // The home count is read only once shown, because it appears only after the unread count
        // loads.
        int before = Integer.parseInt(homeCount.getText().toString());

        home.findViewById(R.id.iv_home_message).performClick();
        Activity categories = TestHost.next(main);
        TextView system = categories.findViewById(R.id.tv_msg_sys_unreadnum);
        TestHost.await(system::isShown);
        assertEquals("2", system.getText().toString());
        assertEquals("实名认证提醒", ((TextView) categories.findViewById(R.id.tv_msg_sys_content)).getText().toString());
        categories.findViewById(R.id.rlt_sys).performClick();
        Activity list = TestHost.next(categories);
        RecyclerView messages = list.findViewById(R.id.recycleview);
        TestHost.await(() -> TestHost.shows(messages, "系统升级通知"));
        assertTrue(TestHost.shows(messages, "完成企业认证可享月结服务"));
        row(messages, "系统升级通知").performClick();
        Activity detail = TestHost.next(list);
        assertEquals("系统升级通知", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        // The detail page address carries the message id and the session key.
        assertEquals("http://appapi.example/index.php/Msg/msgContent?msg_id=1&sess_key=" + BaseUtil.getSesskey(),
                webView(detail).getUrl());

        // Pausing and resuming the main screen makes it fetch the counts again; both tabs must
        // then show two fewer.
        controller.pause().resume();
        TestHost.await(() -> homeCount.getText().toString().equals(String.valueOf(before - 2)));
        assertEquals(String.valueOf(before - 2), mineCount.getText().toString());
    }

    @Test
    public void aLogisticsMessageOpensItsShippedOrder() {
        TestLogin.asDemo();
        // The message categories are opened directly, without the main screen.
        Activity categories = Robolectric.buildActivity(MessageCatListActivity.class).setup().get();
        categories.findViewById(R.id.rlt_tran).performClick();
        Activity list = TestHost.next(categories);
        RecyclerView messages = list.findViewById(R.id.recycleview);
        // seed order 9002 was shipped, which left its logistics message in the stand-in
        TestHost.await(() -> TestHost.shows(messages, "您的订单2024011900002已发货"));
        // The row is found by the order number alone, inside the longer message text.
        row(messages, "2024011900002").performClick();
        Activity detail = TestHost.next(list);
        assertTrue(detail instanceof OrderDetailActivity);
        // The message carries the order's id, not its number, into the order detail screen.
        assertEquals("9002", detail.getIntent().getStringExtra("order_id"));
        TestHost.await(() -> TestHost.shows(root(detail), "订单编号 : 2024011900002"));
        // The shipped order shows the awaiting-receipt status.
        assertEquals("待收货", ((TextView) detail.findViewById(R.id.tv_send_status_txt)).getText().toString());
    }

    @Test
    public void aPushNotificationOpensItsTargetWhetherOrNotTheAppRuns() throws Exception {
        TestLogin.asDemo();
        Application app = RuntimeEnvironment.getApplication();
        // Runs the first start once, through intro and agreement, so the welcome screen built from
        // the popup below can hand on to the main screen.
        start(); // an earlier first start through the app's own screens: the intro, the agreement, the main screen

        // Not running: a vendor-channel notice opens PushPopupActivity, which goes through WelcomeActivity to MainActivity.
        Intent popup = new Intent(app, PushPopupActivity.class).putExtra("title", "优惠券到账")
                .putExtra("summary", "您有新的优惠券").putExtra("extraMap", "{\"action\":\"bonus_list\"}");
        // The popup does not open the target itself; it starts the welcome screen.
        Activity welcome = TestHost.next(Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get());
        assertTrue(welcome instanceof WelcomeActivity);
        // The welcome screen asks for the main screen only after some asynchronous work, so the
        // test waits until that start is recorded.
        TestHost.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent toMain = shadowOf(welcome).getNextStartedActivity();
        // The running-task list is set with MainActivity on top before the main screen is built
        // from the intent the welcome screen handed on.
        running(MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // The bonus_list action makes the main screen open the coupon list.
        assertTrue(TestHost.next(main) instanceof UserCouponActivity);

        // Running: the push service hands PushReceiver a notification; opening it shows the notice.
        Intent push = new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName())
                .putExtra("title", "新公告").putExtra("summary", "春节期间发货安排")
                .putExtra("extraMap", "{\"action\":\"notice_detail\",\"notice_id\":\"1\"}");
        // The broadcast uses the push library's receive action and is limited to this package, as
        // the push service would send it.
        app.sendBroadcast(push);
        TestHost.settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted is taken as the one for this push.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("新公告", shadowOf(shown).getContentTitle().toString());
        // Sending the notification's PendingIntent records the started screen on the application,
        // which is where the next line reads it.
        shown.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        Activity notice = Robolectric.buildActivity(MessageDetailActivity.class, opened).setup().get();
        // The notice page loads after the screen starts, so the test waits for the address built
        // from the notice id and the session key.
        TestHost.await(() -> "http://appapi.example/index.php/Msg/msgContent?notice_id=1&sess_key=".concat(BaseUtil.getSesskey())
                .equals(webView(notice).getUrl()));
        assertEquals("春节期间发货安排", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void aPushWithoutAnActionOpensTheMessageList() throws Exception {
        TestLogin.asDemo();
        Application app = RuntimeEnvironment.getApplication();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        running(MainActivity.class);
        // Opened from the vendor channel, from the push service's notification, and as WelcomeActivity hands it on at a cold start.
        Intent popup = new Intent(app, PushPopupActivity.class).putExtra("title", "系统通知").putExtra("extraMap", "{}");
        assertTrue(TestHost.next(Robolectric.buildActivity(PushPopupActivity.class, popup).setup().get()) instanceof MessageCatListActivity);
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).setPackage(app.getPackageName()).putExtra("title", "系统通知"));
        TestHost.settle();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        assertEquals(MessageCatListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // An empty PushContent stands for what the welcome screen hands on at a cold start; it
        // must also lead to the categories.
        home.onReceiveStickyEvent(new PushContent());
        assertTrue(TestHost.next(home) instanceof MessageCatListActivity);
    }

    @Test
    public void scannedCodesAreCheckedAndAScannedLinkOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The scanner needs camera and storage permissions granted before the scan icon is tapped.
        TestHost.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = start().get();
        try {
            // The property is set to a fresh image before each scan call; a blank image must start
            // nothing and leave the scanner open.
            System.setProperty("qrcode.image", image(null).getPath());
            Activity blank = scan();
            TestHost.settle();
            assertNull(shadowOf(blank).peekNextStartedActivity());
            assertFalse(blank.isFinishing());

            // A code with this prefix is sent for checking, and the result screen names a genuine
            // product and its maker.
            System.setProperty("qrcode.image", image("PRQR:HY20240115A001").getPath());
            Activity genuine = TestHost.next(scan());
            TextView result = genuine.findViewById(R.id.tv_result);
            TestHost.await(() -> result.getText().toString().equals("恭喜您！该商品为示例官方正品"));
            assertTrue(((TextView) genuine.findViewById(R.id.tv_result_info)).getText().toString().contains("生产企业：海螺水泥杭州工厂"));

            System.setProperty("qrcode.image", image("PRQR:UNKNOWN0001").getPath());
            // An unknown code of the same form gets the not-genuine result.
            Activity unknown = TestHost.next(scan());
            TestHost.await(() -> TestHost.shows(root(unknown), "抱歉！该商品非示例官方正品"));

            System.setProperty("qrcode.image", image("http://appapi.example/index.php/index/dealers").getPath());
            // A plain web address opens in the app's web screen, not as a product check.
            Activity link = TestHost.next(scan());
            assertTrue(link instanceof PublicWebActivity);
            assertEquals("http://appapi.example/index.php/index/dealers", webView(link).getUrl());
        } finally {
            // Clearing the property in finally keeps the image from reaching later tests, even
            // when an assertion fails.
            System.clearProperty("qrcode.image");
        }
    }

    @Test
    public void webPagesCallNativeFunctionsThroughTheAppBridge() throws Exception {
        Activity web = mineTool("我的分销");
        // The bridge is the object the page registered under ajc_android on the system WebView
        // that the tencent WebView wraps.
        JavaScriptInterface page = (JavaScriptInterface) shadowOf((android.webkit.WebView) webView(web).getView())
                .getJavascriptInterface("ajc_android");

        page.goLogin();
        // started pops each recorded start, so every check sees the intent of the call just made.
        assertEquals(LoginActivity.class.getName(), started(web).getComponent().getClassName());
        page.goProductDetail("101", "海螺水泥");
        assertEquals("101", started(web).getStringExtra("productId"));
        page.goOrderDetail("7");
        Intent order = started(web);
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("7", order.getStringExtra("order_id"));
        page.goPay("7");
        assertEquals(OrderPayActivity.class.getName(), started(web).getComponent().getClassName());
        page.goPhone("400-000-0000");
        Intent dial = started(web);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        page.goBrowser("http://appapi.example/index.php/index/dealers");
        assertEquals(Intent.ACTION_VIEW, started(web).getAction());
        page.goShareWX(0, "http://appapi.example/index.php/index/dealers", "经销返点", "爱建材", null);
        page.goShareQQ(2, "http://appapi.example/index.php/index/dealers", "爱建材", "经销返点", "");
        // Neither share call starts a screen.
        assertNull(shadowOf(web).peekNextStartedActivity());

        page.saveImage("http://appapi.example/index.php/img/goods_101.png", ".png");
        TestHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("文件已保存在"));
        // The saved file's path is the toast text after its fixed prefix.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("文件已保存在".length()));
        assertTrue(saved.length() > 0);
        // The saved bytes are sent back as a PNG data URL, which must be stored in the album.
        page.saveBase64ToImage("data:image/png;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(saved.toPath())));
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());

        page.goPaySuccess("7", "120.00");
        assertEquals("120.00", started(web).getStringExtra("order_amount"));
        // goPaySuccess passes the amount on and closes the web page.
        assertTrue(web.isFinishing());
        // The closed page cannot be reused, so another one is opened from the same main screen to
        // test closeWeb.
        Activity another = tapTool("我的分销");
        ((JavaScriptInterface) shadowOf((android.webkit.WebView) webView(another).getView()).getJavascriptInterface("ajc_android")).closeWeb();
        assertTrue(another.isFinishing());
    }

    @Test
    public void aWebPagesFileFieldGetsThePictureChosenInTheAlbum() throws Exception {
        Activity web = mineTool("我的分销");
        android.webkit.WebView page = (android.webkit.WebView) webView(web).getView();
        // A one-slot array lets the callback lambda store the chosen files.
        android.net.Uri[][] chosen = new android.net.Uri[1][];
        // Showing the file chooser must make the page ask for a chooser intent.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, files -> chosen[0] = files, null);
        Intent chooser = started(web);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        File png = new File(web.getCacheDir(), "licence.png");
        // Only the first four bytes of a PNG signature are written; the test checks the path
        // handed back, not the picture.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The result goes back for the same chooser intent, and the page's callback must get the
        // file's path.
        shadowOf(web).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        assertEquals(png.getPath(), chosen[0][0].getPath());
    }

    @Test
    public void theFormsRefuseAMissingNameOrRegionTooMuchOrTooLittleMoneyAndNoAmount() {
        Activity manager = mineTool("我的地址");
        manager.findViewById(R.id.tv_add_address).performClick();
        Activity form = TestHost.next(manager);
        RadioGroup types = form.findViewById(R.id.rg_type);
        TestHost.await(() -> types.getChildCount() > 0);
        types.getChildAt(0).performClick();
        ((EditText) form.findViewById(R.id.et_short_name)).setText("新工地");
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13900000001");
        // The checks run in a fixed order, so each fix exposes the next message: missing name,
        // then a short mobile number, then a missing region.
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入收货人姓名", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_name)).setText("王五");
        ((EditText) form.findViewById(R.id.et_mobile)).setText("1390000");
        form.findViewById(R.id.tv_save).performClick();
        assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_mobile)).setText("13900000001");
        form.findViewById(R.id.tv_save).performClick();
        // The region was never picked on the map, so the form refuses and stays open.
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        Activity score = tapTool("我的积分");
        TextView money = score.findViewById(R.id.tv_score_money);
        TestHost.await(() -> money.getText().toString().startsWith("人民币"));
        score.findViewById(R.id.btn_money).performClick();
        Activity withdraw = TestHost.next(score);
        ((EditText) withdraw.findViewById(R.id.et_bank_num)).setText("6222020000000000123");
        ((EditText) withdraw.findViewById(R.id.et_bank_name)).setText("工商银行");
        ((EditText) withdraw.findViewById(R.id.et_bank_user)).setText("张三");
        ((EditText) withdraw.findViewById(R.id.et_money)).setText("100000");
        withdraw.findViewById(R.id.tv_next).performClick();
        assertEquals("超出最大可提现金额", ShadowToast.getTextOfLatestToast());
        ((EditText) withdraw.findViewById(R.id.et_money)).setText("5");
        withdraw.findViewById(R.id.tv_next).performClick();
        // The minimum amount check is answered asynchronously, so the test waits for its message
        // instead of reading it at once.
        TestHost.await(() -> "单次提现金额不能低于¥10.00".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(withdraw.isFinishing());

        Activity list = tapTool("发票申请记录");
        list.findViewById(R.id.tv_add_apply).performClick();
        Activity apply = TestHost.next(list);
        TestHost.await(() -> ((EditText) apply.findViewById(R.id.tv_company_name)).getText().length() > 0);
        // An empty amount is refused before any other check.
        apply.findViewById(R.id.tv_add_apply).performClick();
        assertEquals("开票金额不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) apply.findViewById(R.id.tv_order_money)).setText("99999");
        apply.findViewById(R.id.tv_add_apply).performClick();
        // The order-amount limit comes back asynchronously; the message starts with a fixed text
        // and may go on with more.
        TestHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("开票金额超出可开票订单金额"));
        assertFalse(apply.isFinishing());
    }

    /** Logs in as the seed buyer, opens the mine tab and taps the tool tile with this label; answers the screen it starts. */
    private Activity mineTool(String label) {
        // Every call logs in again and restarts the app's start path, so a test gets a fresh main
        // screen each time.
        TestLogin.asDemo();
        main = start().get();
        main.findViewById(R.id.main_radio_mine).performClick();
        TestHost.settle();
        return tapTool(label);
    }

    /**
     * Finds the tile whose item text equals the label and clicks it by position, with a null view
     * and the position as id; the screen the main screen asks for is returned, and an
     * AssertionError names a missing tile.
     */
    private Activity tapTool(String label) {
        GridView tools = main.findViewById(R.id.gv_tools);
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            if (((GridViewItemBean) tools.getAdapter().getItem(i)).text.equals(label)) {
                tools.performItemClick(null, i, i);
                return TestHost.next(main);
            }
        }
        throw new AssertionError("no tool " + label);
    }

    /** The program's start: WelcomeActivity (it caches the base config), the intro, the agreement accepted, then MainActivity. */
    private static ActivityController<MainActivity> start() {
        // Starts the backend first so the welcome screen's requests are answered.
        TestHost.backend();
        Application app = RuntimeEnvironment.getApplication();
        // Clears starts recorded earlier so they are not mistaken for the main screen.
        TestHost.drainStarted();
        // throughIntro walks the intro screens and returns the agreement screen.
        Activity agreement = TestHost.throughIntro(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
        agreement.findViewById(R.id.tvAgreeAgreement).performClick();
        // Waits both for the main screen to be asked for and for the cached base config to stop
        // being the default read, so MainActivity starts with its config.
        TestHost.await(() -> shadowOf(agreement).peekNextStartedActivity() != null
                && !"".equals(SharedPreferencesUtil.getData(app, "SP_BASE_CONFIG", "")));
        // The main screen is built from the intent the agreement screen sent, with its extras.
        return Robolectric.buildActivity(MainActivity.class, shadowOf(agreement).getNextStartedActivity()).setup();
    }

    private static void positiveButtonOfTheDialog() {
        // settle lets the dialog show before the latest one is read.
        TestHost.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick();
    }

    /** The view of the pager's fragment at this position. */
    private static View page(ViewPager pager, int position) {
        // This relies on getItem returning a fragment that already has a view, since requireView
        // throws otherwise.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).requireView();
    }

    /** The screens asked for so far are left unopened (the user left the app, e.g. after logging in). */
    /** The system's list of running tasks, as it would report it with this activity on top. */
    private static void running(Class<? extends Activity> top) {
        // Only topActivity is set; that is the only field tests here need.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), top);
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    private Activity scan() {
        // The scan icon is on the home tab, so home is selected first.
        main.findViewById(R.id.main_radio_home).performClick();
        main.findViewById(R.id.iv_home_scan).performClick();
        return TestHost.next(main);
    }

    /** A PNG holding this text as a QR code (or a blank one), as a camera would see it. */
    private static File image(String text) throws Exception {
        // A 300 by 300 picture filled white stands for a blank view when the text is null.
        BufferedImage picture = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                picture.setRGB(x, y, 0xffffff);
            }
        }
        if (text != null) {
            // The QR modules are painted black over the white, one pixel per matrix cell at this
            // size.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int x = 0; x < 300; x++) {
                for (int y = 0; y < 300; y++) {
                    picture.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
                }
            }
        }
        // Each image goes to a new temp file, so successive scans read different files.
        File file = File.createTempFile("qrcode", ".png");
        ImageIO.write(picture, "png", file);
        return file;
    }

    private static Intent started(Activity from) {
        // Pops the next recorded start and fails when there is none.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    private static View root(Activity activity) {
        // The decor view holds the whole window, so shows searches every view of the screen.
        return activity.getWindow().getDecorView();
    }

    /** The row of the list that shows the text. */
    private static View row(RecyclerView list, String text) {
        // Only rows attached to the RecyclerView are searched, so rows scrolled out of view are
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }
}
