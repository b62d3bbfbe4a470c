/*
 * Runs the truck booking flow end to end under Robolectric, logged in as the demo user with
 * location granted and a device location set through the amap.location property. The tests go from
 * the home menu to the truck types, the create screen (route, contacts, time), the confirm screen
 * (tools, services, driver, payment), then the order list, detail, cancelling and favourite
 * drivers. The helpers either build a screen directly with the extras its caller passes
 * (confirmScreen, detailOf) or reach it by taps and TestHost.next. Lists are searched by shown
 * text through row, so a test depends on its row being laid out on the tall 1200 dp screen.
 */
package com.evrotec.lovebuildingmaterials.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.TestLogin;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.tss.TruckAddressBean;
import com.evrotec.lovebuildingmaterials.data.tss.TruckBean;
import com.evrotec.lovebuildingmaterials.tss.FragmentTssOrder;
import com.evrotec.lovebuildingmaterials.tss.TssConfirmOrderActivity;
import com.evrotec.lovebuildingmaterials.tss.TssCreateOrderActivity;
import com.evrotec.lovebuildingmaterials.tss.TssMainActivity;
import com.evrotec.lovebuildingmaterials.tss.TssMyDriverActivity;
import com.evrotec.lovebuildingmaterials.tss.TssOrderDetailActivity;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.wxapi.WXPayEntryActivity;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The truck service against the backend stand-in (truck types, drivers and orders of stubs/backend/seed.json). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class TruckJobsTest {

    /**
     * Each test gets a fresh backend, a read agreement, location permissions and a login, so no
     * test depends on the order the tests run in.
     */
    @Before
    public void setUp() {
        TestHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        // Granted here so the create screen can locate the start address; one test denies them
        // again afterwards.
        TestHost.grant(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone stands at the trade company on Jiaogong Road (a place of the POI stand-in).
        System.setProperty("amap.location", "30.2747,120.1419,杭州市,杭州建材贸易公司,浙江省,西湖区,330106");
        TestLogin.asDemo();
    }

    @After
    public void tearDown() {
        // Cleared so the next test class does not inherit this device location.
        System.clearProperty("amap.location");
    }

    @Test
    public void bookATruckFromTheHomeMenuGetsAQuoteForTheRouteAndGoesOnToConfirm() {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView menu = main.findViewById(R.id.recyclerview_meun);
        // The home menu is filled from the backend, so its row is awaited before the tap.
        TestHost.await(() -> row(menu, "货车运输") != null);
        row(menu, "货车运输").performClick();
        Activity tss = TestHost.next(main);
        assertTrue(tss instanceof TssMainActivity);
        RecyclerView types = tss.findViewById(R.id.recycleview);
        TestHost.await(() -> row(types, "4.2米厢式货车") != null);
        TestHost.settle();
        // Checked after settle so the count is the seeded two truck types and not a partial list.
        assertEquals(2, types.getAdapter().getItemCount());
        row(types, "4.2米厢式货车").performClick();

        Activity create = TestHost.next(tss);
        assertTrue(create instanceof TssCreateOrderActivity);
        // The create screen's pager opens on the tapped truck type; the 4.2 m van is the second
        // type, at index 1.
        assertEquals(1, ((ViewPager) create.findViewById(R.id.viewPager)).getCurrentItem());
        RecyclerView addresses = create.findViewById(R.id.recycleview_address);
        TestHost.await(() -> TestHost.shows(addresses, "杭州建材贸易公司"));
        // With only the start located, the quote is the base price of 150.
        assertTrue(TestHost.shows(create.findViewById(R.id.tv_total_money), "预估 ¥150"));

        // Worked quote for this route: 13.12 km minus the first 5 km leaves 8.12 km, times 5.00 is
        // 40.60, plus 150 makes 190.60, hence the prefix "预估 ¥190.".
        destination(create, "余杭", "余杭建材仓储中心");

        // The quote: 150 for the first 5 km, then 5.00 a km of the straight-line route (about 13.12 km).
        TestHost.await(() -> TestHost.shows(create.findViewById(R.id.tv_total_money), "预估 ¥190."));

        // Row 0 is the start and row 1 the destination; each gets its contact through the dialog
        // that contact() fills.
        contact(addresses, 0, "张三", "13800000000");
        contact(addresses, 1, "赵四", "13700000000");
        // The row shows name and phone joined by two spaces, the same form the confirm screen
        // repeats.
        assertTrue(TestHost.shows(addresses.getChildAt(1), "赵四  13700000000"));
        create.findViewById(R.id.tv_select_time).performClick();
        PopupWindow time = latestPopup();
        // Tomorrow: a tap on the day below today in the day wheel; its first hour and minute stay.
        View days = time.getContentView().findViewById(R.id.pv_one);
        // A tap 40 dp below the middle of the day wheel, turned into pixels through the display
        // density, lands on the next day's row.
        float x = days.getWidth() / 2f, y = days.getHeight() / 2f + 40 * days.getResources().getDisplayMetrics().density;
        // A down and an up at the same point make a tap for the wheel's touch handling;
        // performClick would not pick a row.
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        days.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        time.getContentView().findViewById(R.id.tv_comfirm).performClick();
        // The time label must read tomorrow, any month and day, at 00:00 because only the day
        // changed.
        assertTrue(text(create, R.id.tv_select_time).matches("明天 \\d+月\\d+日 00:00"));

        // With two located addresses and a time, confirming opens TssConfirmOrderActivity with the
        // route, contacts, amount and time as extras.
        create.findViewById(R.id.tv_confirm).performClick();
        Activity confirm = TestHost.next(create);
        assertTrue(confirm instanceof TssConfirmOrderActivity);
        assertEquals("余杭建材仓储中心", text(confirm, R.id.tv_address_name2));
        assertTrue(text(confirm, R.id.tv_address2).contains("赵四  13700000000"));
        assertTrue(text(confirm, R.id.tv_total_money).startsWith("预估 ¥190."));
        assertTrue(text(confirm, R.id.tv_time).endsWith(" 00:00"));
    }

    @Test
    public void confirmWithToolsServiceAndFavouriteDriverCreatesTheOrderWhichStaysUnpaid() {
        // WeChat is installed, and the agreement was accepted on an earlier start: the app's WeChat SDK is set up.
        TestHost.installWeChat();
        ((BaseApplication) RuntimeEnvironment.getApplication()).delayInit();
        // Built directly with the 4.2 m van type "2" and both contacts; the amount extra is
        // 190.60, the worked quote of the first test.
        Activity confirm = confirmScreen("2", "张三", "赵四");
        TestHost.settle();

        // The tools and services popups close through tv_cancle and the driver popup through
        // tv_confirm; pick taps whichever id it is given after the rows.
        confirm.findViewById(R.id.tv_car_lable).performClick();
        pick(latestPopup(), R.id.tv_cancle, "需要搬运工", "需要绳索");
        // The chosen tools are joined with "、" in the order they were tapped.
        assertEquals("需要搬运工、需要绳索", text(confirm, R.id.tv_car_lable));
        confirm.findViewById(R.id.tv_service_lable).performClick();
        pick(latestPopup(), R.id.tv_cancle, "回单");
        confirm.findViewById(R.id.tv_driver_lable).performClick();
        pick(latestPopup(), R.id.tv_confirm, "李师傅");
        assertEquals("李师傅", text(confirm, R.id.tv_driver_lable));
        ((EditText) confirm.findViewById(R.id.tv_remark)).setText("钢管20根");

        // Alipay (the first way in the dialog): the order is made, the payment answers unpaid.
        confirm.findViewById(R.id.tv_confirm).performClick();
        // The pay dialog is the latest dialog; its list of ways loads afterwards, so the Alipay
        // row is awaited.
        Dialog pay = ShadowDialog.getLatestDialog();
        TestHost.await(() -> TestHost.shows(pay.getWindow().getDecorView(), "支付宝"));
        // The amount shown is the truckamount extra, 190.60.
        assertTrue(TestHost.shows(pay.getWindow().getDecorView(), "确认支付 ¥190.60"));
        pay.findViewById(R.id.tv_confirm).performClick();
        // The Alipay attempt ends in the toast 支付失败 while the confirm screen stays open, so the
        // same dialog serves the WeChat attempt next.
        TestHost.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
        // WeChat: the app fetches the order's pay data and hands WeChat the SDK's pay request.
        Application app = RuntimeEnvironment.getApplication();
        RecyclerView ways = pay.findViewById(R.id.recyclerview);
        row(ways, "微信支付").performClick();
        pay.findViewById(R.id.tv_confirm).performClick();
        // The WeChat launch goes through the application, so its intent is read from the
        // application's queue and not the activity's.
        TestHost.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // fromBundle reads back the pay fields the SDK put into the launch extras.
        PayReq req = new PayReq();
        req.fromBundle(toWeChat.getExtras());
        // appId and packageValue must be those of the pay data the app fetched for this order.
        assertEquals("YOUR_WX_APP_ID", req.appId);
        assertEquals("Sign=WXPay", req.packageValue);
        // WeChat answers as its app does: the user cancelled. The app says so; the order stays unpaid.
        PayResp resp = new PayResp();
        // The reply carries the cancel code and the request's prepayId, so it answers this order's
        // payment.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        resp.prepayId = req.prepayId;
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        // The token key lets the reply pass as coming from the WeChat app when MMessageActV2.send
        // starts the app's WXPayEntryActivity.
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = answer;
        MMessageActV2.send(app, args);
        // The entry activity is built from the intent that send queued; it handles the reply
        // during setup and finishes at once.
        Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(entry.isFinishing());
        assertEquals("您取消了支付!", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());

        // The truck service's order tab shows the new order first, unpaid, and its detail what was chosen.
        FragmentActivity tss = Robolectric.buildActivity(TssMainActivity.class).setup().get();
        // The order tab's status tabs load their pages after this tap, so ordersTab awaits them.
        tss.findViewById(R.id.tab_order).performClick();
        RecyclerView all = ordersTab(tss, 0);
        // Tab 0 lists all orders; the new order must be the first row and read 待支付.
        TestHost.await(() -> all.getChildCount() > 0 && TestHost.shows(all.getChildAt(0), "待支付"));
        assertTrue(TestHost.shows(all.getChildAt(0), "余杭建材仓储中心"));
        all.getChildAt(0).performClick();
        Activity detail = TestHost.next(tss);
        assertTrue(detail instanceof TssOrderDetailActivity);
        // The backend forms the prepay id as "wx_prepay_T" plus the order id, so this ties the
        // WeChat request to the order opened here.
        assertEquals("wx_prepay_T" + detail.getIntent().getStringExtra("id"), req.prepayId);
        TestHost.await(() -> "待支付".equals(text(detail, R.id.tv_order_status)));
        assertEquals("需要搬运工、需要绳索", text(detail, R.id.tv_truck_tools));
        assertEquals("回单", text(detail, R.id.tv_truck_service));
        assertEquals("钢管20根", text(detail, R.id.tv_remark));
        // The detail shows the amount with 元 appended to 190.60.
        assertEquals("190.60元", text(detail, R.id.tv_amount));
        // An unpaid order still offers cancel; a finished one does not, as
        // theChecksBeforeATruckOrderIsMade checks.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_order_cancel).getVisibility());
    }

    @Test
    public void truckOrdersByStatusAndCancellingOneMovesItToCancelled() {
        // Uses the seeded orders of the demo user logged in by setUp.
        FragmentActivity tss = Robolectric.buildActivity(TssMainActivity.class).setup().get();
        tss.findViewById(R.id.tab_order).performClick();
        // Tab 1 holds the orders under way, where the seeded order reads 已接单.
        RecyclerView going = ordersTab(tss, 1);
        TestHost.await(() -> row(going, "已接单") != null);
        assertTrue(TestHost.shows(row(going, "已接单"), "杭州建材贸易公司"));
        row(going, "已接单").performClick();

        Activity detail = TestHost.next(tss);
        TestHost.await(() -> "已接单".equals(text(detail, R.id.tv_order_status)));
        // The driver label joins the driver's name and the truck type in parentheses.
        assertEquals("李师傅(4.2米厢式货车)", text(detail, R.id.tv_name));
        detail.findViewById(R.id.tv_order_cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button the detail reloads the status, and the cancel view goes away.
        TestHost.await(() -> "已取消".equals(text(detail, R.id.tv_order_status)));
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_order_cancel).getVisibility());

        // Back on the list, the cancelled tab (pulled to refresh) holds it.
        RecyclerView cancelled = ordersTab(tss, 3);
        ((SmartRefreshLayout) cancelled.getParent()).autoRefresh();
        // The cancelled page may have loaded before the cancel, so the refresh started on the line
        // above fetches it again.
        TestHost.await(() -> row(cancelled, "杭州建材贸易公司") != null);
        assertTrue(TestHost.shows(row(cancelled, "杭州建材贸易公司"), "已取消"));
    }

    @Test
    public void favouriteTheDriverOfAnOrderThenDropItInMyDrivers() {
        // Order 7002 is a finished seeded order whose driver is not yet a favourite.
        Activity detail = detailOf("7002");
        TestHost.await(() -> text(detail, R.id.tv_name).startsWith("王师傅"));
        View collect = detail.findViewById(R.id.iv_collect);
        TestHost.settle();
        // settle lets the detail apply the favourite state it loaded before the starting state is
        // checked.
        assertFalse(collect.isSelected());
        collect.performClick();
        TestHost.await(collect::isSelected);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());

        // Truck type "1" is the small van of this order's driver, so the driver picker of that
        // type should list him.
        Activity confirm = confirmScreen("1", "张三", "赵四");
        TestHost.settle();
        confirm.findViewById(R.id.tv_driver_lable).performClick();
        PopupWindow drivers = latestPopup();
        // The picker shows each driver with his truck type in parentheses.
        assertTrue(drivers.isShowing() && TestHost.shows(drivers.getContentView(), "王师傅(小型面包车)"));
        drivers.dismiss();

        FragmentActivity tss = Robolectric.buildActivity(TssMainActivity.class).setup().get();
        tss.findViewById(R.id.tab_order).performClick();
        // tv_right on the order tab opens the favourite drivers list.
        tss.findViewById(R.id.tv_right).performClick();
        Activity mine = TestHost.next(tss);
        assertTrue(mine instanceof TssMyDriverActivity);
        RecyclerView list = mine.findViewById(R.id.recycleview);
        // Its pull-to-refresh starts 400 ms after the screen is created: let the clock run past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestHost.await(() -> row(list, "王师傅") != null);
        // The count is kept so the removal is checked as exactly one row fewer.
        int count = list.getAdapter().getItemCount();
        row(list, "王师傅").findViewById(R.id.iv_cancel_collect).performClick();
        TestHost.await(() -> list.getAdapter().getItemCount() == count - 1);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());

        // The driver picker (here of a 4.2 m van) no longer lists him.
        Activity again = confirmScreen("2", "张三", "赵四");
        // The other driver being listed shows the picker loaded, so the missing name is not passed
        // by an empty list.
        TestHost.settle();
        again.findViewById(R.id.tv_driver_lable).performClick();
        PopupWindow left = latestPopup();
        assertTrue(left.isShowing() && TestHost.shows(left.getContentView(), "李师傅"));
        assertFalse(TestHost.shows(left.getContentView(), "王师傅"));
    }

    @Test
    public void theChecksBeforeATruckOrderIsMade() {
        // Fewer than two located addresses: the start alone.
        Activity create = Robolectric.buildActivity(TssCreateOrderActivity.class, new Intent()
                .putParcelableArrayListExtra("list", new ArrayList<>(Arrays.asList(truck())))
                .putExtra("pos", 0)).setup().get();
        // Built with one truck type at pos 0 and no destination, only the start row gets located.
        RecyclerView addresses = create.findViewById(R.id.recycleview_address);
        TestHost.await(() -> TestHost.shows(addresses, "杭州建材贸易公司"));
        // The check refuses with a toast and starts no screen.
        create.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请选择起点和终点位置", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());

        // No time chosen: confirming opens the time picker instead of the next screen.
        destination(create, "文三新村", "文三新村");
        // With both addresses set but no time, confirming shows the time popup rather than the
        // confirm screen.
        create.findViewById(R.id.tv_confirm).performClick();
        PopupWindow time = latestPopup();
        assertTrue(time.isShowing() && time.getContentView().findViewById(R.id.tv_comfirm) != null);
        assertNull(shadowOf(create).getNextStartedActivity());

        // An address with no contact: the backend refuses the order.
        Activity confirm = confirmScreen("2", "张三", "");
        TestHost.settle();
        // The receiver here has an empty name and phone; the app sends the order and the backend's
        // refusal comes back as the toast naming the destination.
        confirm.findViewById(R.id.tv_confirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        TestHost.await(() -> "请填写收货人（余杭建材仓储中心）的姓名和电话".equals(ShadowToast.getTextOfLatestToast()));

        // A finished order can't be cancelled: its detail offers no cancel.
        Activity done = detailOf("7002");
        // Awaited so the check of the hidden cancel runs on the loaded order and not the empty
        // screen.
        TestHost.await(() -> "已完成".equals(text(done, R.id.tv_order_status)));
        assertEquals(View.GONE, done.findViewById(R.id.tv_order_cancel).getVisibility());
    }

    @Test
    public void withoutTheLocationPermissionAnAddedAddressRowCanBeDropped() {
        // Denied after setUp granted them, so the create screen cannot locate the start.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<TssCreateOrderActivity> screen = Robolectric.buildActivity(TssCreateOrderActivity.class, new Intent()
                .putParcelableArrayListExtra("list", new ArrayList<>(Arrays.asList(truck())))
                .putExtra("pos", 0)).setup();
        RecyclerView addresses = screen.get().findViewById(R.id.recycleview_address);
        // Adding an address makes a third row at index 2; tapping its icon removes it again,
        // leaving the two rows.
        screen.get().findViewById(R.id.tv_add_address).performClick();
        TestHost.settle();
        addresses.getChildAt(2).findViewById(R.id.iv_icon).performClick();
        TestHost.settle();
        // Two rows remain: the start and the destination the screen always shows.
        assertEquals(2, addresses.getAdapter().getItemCount());
        // Closed, so that it takes no place picked in a later test.
        screen.pause().stop().destroy();
    }

    /** Picks address row 1 through the map screen's search: the keyword, then the row holding the place. */
    private static void destination(Activity create, String keyword, String place) {
        // Row 1 is the destination; its address field opens the map screen, whose search screen
        // returns the chosen place to it.
        RecyclerView addresses = create.findViewById(R.id.recycleview_address);
        addresses.getChildAt(1).findViewById(R.id.et_address).performClick();
        Activity map = TestHost.next(create);
        assertTrue(map instanceof AddressMapActivity);
        map.findViewById(R.id.tv_search).performClick();
        Activity search = TestHost.next(map);
        ((EditText) search.findViewById(R.id.et_search)).setText(keyword);
        RecyclerView found = search.findViewById(R.id.recycleview);
        TestHost.await(() -> row(found, place) != null);
        row(found, place).performClick();
        // Waits until the place shows in the create screen's list, that is until both screens have
        // returned their results.
        TestHost.await(() -> TestHost.shows(addresses, place));
    }

    /** TssConfirmOrderActivity with the extras TssCreateOrderActivity passes: trade company to Yuhang depot, 13.12 km. */
    private static Activity confirmScreen(String truckType, String shipper, String receiver) {
        // The start uses the same coordinates as the amap.location value set in setUp; the end
        // lies 13.12 km away in a straight line.
        TruckAddressBean from = address("杭州建材贸易公司", "30.2747", "120.1419", shipper);
        TruckAddressBean to = address("余杭建材仓储中心", "30.2905", "120.0070", receiver);
        // distance is in metres as a string, so "13120.0" is the 13.12 km of the quote; tolls and
        // coupon are zero.
        return Robolectric.buildActivity(TssConfirmOrderActivity.class, new Intent()
                .putParcelableArrayListExtra("address", new ArrayList<>(Arrays.asList(from, to)))
                .putExtra("date", "2026-12-31 09:00").putExtra("truckamount", "190.60").putExtra("couponamount", "0.00")
                .putExtra("trucktype", truckType).putExtra("distance", "13120.0").putExtra("tolls", "0.0")
                .putExtra("url", "")).setup().get();
    }

    /**
     * Builds an address row as the create screen passes it; the phone is set only when a contact
     * name is given.
     */
    private static TruckAddressBean address(String name, String lat, String lng, String contact) {
        TruckAddressBean a = new TruckAddressBean();
        a.setAddress_name(name);
        a.setLatitude(lat);
        a.setLongitude(lng);
        a.setConsignee(contact);
        // An empty contact leaves the phone empty too, giving the address with no contact that the
        // backend refuses.
        a.setMobile(contact.isEmpty() ? "" : "13700000000");
        return a;
    }

    /**
     * The small van type "1" with a starting price of 60; only these fields are set.
     */
    private static TruckBean truck() {
        TruckBean t = new TruckBean();
        t.setTruck_type_id("1");
        t.setType_name("小型面包车");
        t.setStarting_price(60);
        return t;
    }

    /** The order detail as the order list opens it. */
    private static Activity detailOf(String orderId) {
        // The id extra is the order id the order list passes.
        return Robolectric.buildActivity(TssOrderDetailActivity.class, new Intent().putExtra("id", orderId)).setup().get();
    }

    /** Selects tab i of the order tab's status tabs and answers that page's list. */
    private static RecyclerView ordersTab(FragmentActivity tss, int i) {
        // The status tabs belong to the order fragment created by the tab tap, so they are
        // awaited.
        TestHost.await(() -> tss.findViewById(R.id.tab_title) != null);
        TabLayout tabs = tss.findViewById(R.id.tab_title);
        tabs.getTabAt(i).select();
        TestHost.settle();
        Fragment orders = null;
        // Takes the last FragmentTssOrder among the activity's fragments; with none, orders stays
        // null and the lookup below throws.
        for (Fragment f : tss.getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentTssOrder) {
                orders = f;
            }
        }
        // FragmentPagerAdapter tags its pages "android:switcher:" plus the pager id and the
        // position, so page i is found by its position.
        Fragment page = orders.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + i);
        return page.requireView().findViewById(R.id.recycleview);
    }

    /** Fills the contact dialog of address row i through its name label. */
    private static void contact(RecyclerView addresses, int i, String name, String phone) {
        // The name label of row i opens the contact dialog, which is then the latest dialog.
        addresses.getChildAt(i).findViewById(R.id.tv_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_name)).setText(name);
        ((EditText) d.findViewById(R.id.et_phone)).setText(phone);
        // settle lets the list rebind the row with the new contact.
        d.findViewById(R.id.tv_confirm).performClick();
        TestHost.settle();
    }

    /** Taps the rows holding the texts in a list popup, then its confirm view. */
    private static void pick(PopupWindow popup, int confirmId, String... texts) {
        // Both list popups keep their rows in a RecyclerView with the id recycleview.
        RecyclerView list = popup.getContentView().findViewById(R.id.recycleview);
        for (String t : texts) {
            // The popup's rows load after it shows, so each row is awaited before the tap.
            TestHost.await(() -> row(list, t) != null);
            row(list, t).performClick();
            TestHost.settle();
        }
        // The confirm view is tapped once after all rows, so every choice is applied together.
        popup.getContentView().findViewById(confirmId).performClick();
    }


    /**
     * settle first so a popup shown from posted work is the one returned.
     */
    private static PopupWindow latestPopup() {
        TestHost.settle();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The shown row of the list that holds the text, or null. */
    private static View row(RecyclerView list, String text) {
        // Searches only the attached children, so a row scrolled out of view is not found and the
        // result is null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Throws ClassCastException when the view is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
