/*
 * Robolectric tests for the buyer's order work: cart edits, checkout across stores, placing
 * orders, each cashier way, transfer vouchers, order lists and details, cancelling, receipt,
 * rebuying, driver and order reviews, and after-sale requests. Each test builds screens, acts on
 * them and then polls with TestHost.await until the app shows the answer the backend sent. Cart
 * rows are driven by real touch events through tap and touch, because the list reacts to its own
 * touch listener and not to performClick. Rows are found by their shown text, and values are read
 * back with count, amount and text. Switching accounts with TestLogin.as in the middle of a test
 * changes who every later screen acts for.
 */
package com.evrotec.lovebuildingmaterials.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.TestLogin;
import com.evrotec.lovebuildingmaterials.activity.bill.UploadBillResultActivity;
import com.evrotec.lovebuildingmaterials.activity.order.OrderDetailActivity;
import com.evrotec.lovebuildingmaterials.data.GridViewItemBean;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The cart, checkout, payment, orders, delivery, reviews and after-sale jobs against the backend stand-in, logged in as
 * the seed's demo account. Cart lines and orders named below come from stubs/backend/seed.json (order_carts,
 * order_seed_orders); each test uses its own lines and orders, since the stand-in's state lasts the whole run.
 * A tall screen keeps every row of a list laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class OrderJobsTest {

    /**
     * The demo login and the agreement flag are set before each test, so each screen starts as for
     * a user who already accepted.
     */
    @Before
    public void logInAsDemo() {
        TestLogin.asDemo();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
    }

    @Test
    public void cartTabChangesACountAndALengthAndDeletesALine() {
        RecyclerView rv = cartList(mainOn(R.id.main_radio_cart));
        // count reads the quantity of the row whose text holds this spec, and the value is kept to
        // compare after the tap.
        int before = count(rv, "规格:40kg");
        // the cart shows each line once, under its goods row
        assertEquals(1, java.util.stream.IntStream.range(0, rv.getChildCount()).filter(i -> TestHost.shows(rv.getChildAt(i), "规格:40kg")).count());

        // tap sends down and up events through the list's touch listener and then settles, so the
        // request has been answered before the count is read.
        tap(rv, row(rv, "规格:40kg").findViewById(R.id.tv_count_add));
        TestHost.await(() -> count(rv, "规格:40kg") == before + 1);

        // The length cell opens a number dialog, and confirming 11 must change the shown length to
        // start with 11.
        tap(rv, row(rv, "直径:Φ16").findViewById(R.id.tv_goods_length));
        Dialog length = ShadowDialog.getLatestDialog();
        ((EditText) length.findViewById(R.id.et_edittext)).setText("11");
        length.findViewById(com.aliyun.svideo.base.R.id.tv_confirm).performClick();
        TestHost.await(() -> text(row(rv, "直径:Φ16"), R.id.tv_goods_length).startsWith("11"));

        tap(rv, row(rv, "规格:40kg").findViewById(R.id.cb_select_att));
        TextView total = rv.getRootView().findViewById(R.id.tv_total_price);
        // Ticking the line makes the total equal to 18.60 times its count. For example, with 3
        // bags before the tap, 4 × 18.60 = 74.40. The 0.001 delta absorbs floating-point error.
        assertEquals(18.60 * (before + 1), amount(total.getText().toString()), 0.001);

        // The title's right button switches the bottom button to delete. Ticking the 18 mm line
        // and confirming the alert removes only that row.
        rv.getRootView().findViewById(R.id.tv_title_right).performClick();
        tap(rv, row(rv, "厚度:18mm").findViewById(R.id.cb_select_att));
        rv.getRootView().findViewById(R.id.tv_total_count).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> row(rv, "规格:40kg") != null && row(rv, "厚度:18mm") == null);
    }

    @Test
    public void aLengthOfOnlyADecimalPointIsRefusedAndTheDialogStaysUp() {
        RecyclerView rv = cartList(mainOn(R.id.main_radio_cart));
        tap(rv, row(rv, "直径:Φ16").findViewById(R.id.tv_goods_length));
        Dialog length = ShadowDialog.getLatestDialog();
        ((EditText) length.findViewById(R.id.et_edittext)).setText(".");
        length.findViewById(com.aliyun.svideo.base.R.id.tv_confirm).performClick();
        // A lone decimal point fails the number check, so the toast is shown synchronously and the
        // dialog stays open.
        assertEquals("请输入有效数字", ShadowToast.getTextOfLatestToast());
        assertTrue(length.isShowing());
    }

    @Test
    public void checkingOutLinesOfTwoStoresPicksOneStoreInTheDialogAndConfirmsItsGoods() {
        RecyclerView rv = cartList(mainOn(R.id.main_radio_cart));
        tap(rv, row(rv, "规格:40kg").findViewById(R.id.cb_select_att));
        tap(rv, row(rv, "直径:Φ8").findViewById(R.id.cb_select_att));
        // The two ticked lines belong to different stores, so the checkout button opens the store
        // chooser instead of the order screen.
        rv.getRootView().findViewById(R.id.tv_total_count).performClick();

        // the ticked lines span two stores: ShopCartConfimDiglog lists each store's group, the first one preselected
        Dialog groups = ShadowDialog.getLatestDialog();
        RecyclerView factories = groups.findViewById(R.id.recycleview_factory);
        // settle lets the dialog's store list lay out before its children are counted.
        TestHost.settle();
        assertEquals(2, factories.getChildCount());
        assertEquals("爱建材自营仓", text(factories.getChildAt(0), R.id.tv_factory_name));
        assertEquals("(M10 干混砌筑砂浆)共1种商品", text(factories.getChildAt(0), R.id.tv_factory_text));
        assertEquals("沙钢南京直发厂", text(factories.getChildAt(1), R.id.tv_factory_name));
        // Tapping the second group checks it in place of the preselected first one.
        factories.getChildAt(1).performClick();
        TestHost.settle();
        assertTrue(((android.widget.CheckBox) factories.getChildAt(1).findViewById(R.id.cb_select)).isChecked());
        groups.findViewById(com.aliyun.svideo.base.R.id.tv_confirm).performClick();

        // The list's context is the MainActivity, so the order screen is taken from what that
        // activity started.
        Activity confirm = TestHost.next((Activity) rv.getContext());
        assertTrue(confirm instanceof ConfirmOrderActivity);
        assertFalse(groups.isShowing());
        TestHost.await(() -> text(confirm, R.id.tv_goos_title).contains("沙钢 HRB400E 盘螺"));
        assertEquals("数量：1", text(confirm, R.id.tv_goos_num));
        assertEquals("张三", text(confirm, R.id.tv_real_name));
        assertEquals(4100.00, amount(text(confirm, R.id.tv_confirm_totalmoney)), 0.001); // 1 t at the credit price, the mortar left out
    }

    @Test
    public void placingAnOrderWithDeliveryCouponPointsAndRemarkOpensTheCashier() {
        RecyclerView rv = cartList(mainOn(R.id.main_radio_cart));
        // These two lines are chosen together so the order has goods from one checkout, with a
        // coupon and points applied on top.
        tap(rv, row(rv, "包装:袋装50kg").findViewById(R.id.cb_select_att));
        tap(rv, row(rv, "直径:Φ12").findViewById(R.id.cb_select_att));
        rv.getRootView().findViewById(R.id.tv_total_count).performClick();
        Activity confirm = TestHost.next((Activity) rv.getContext());
        // of demo's coupons only the unused, unexpired one: not the used 钢材专享券 nor the expired 年货节限时券
        TestHost.await(() -> text(confirm, R.id.tv_coupon).equals("1张优惠券可用"));

        // The delivery-time dialog is confirmed with whatever it offers first.
        confirm.findViewById(R.id.llt_sendtime).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.aliyun.svideo.base.R.id.tv_confirm).performClick();
        confirm.findViewById(R.id.llt_coupon).performClick();
        TestHost.settle();
        RecyclerView coupons = ShadowDialog.getLatestDialog().findViewById(R.id.rc_coupon);
        assertEquals(1, coupons.getChildCount());
        assertTrue(TestHost.shows(coupons.getChildAt(0), "新人满减券"));
        // Tapping the single coupon row applies it. The points switch and the remark are then set
        // directly on the views.
        coupons.getChildAt(0).performClick();
        ((android.widget.CompoundButton) confirm.findViewById(R.id.st_user_point)).setChecked(true);
        ((EditText) confirm.findViewById(R.id.et_message)).setText("送货前电话联系");
        // credit prices 27.30 x 10 + 4030.00, delivery 50, coupon 20, 1000 points = 10
        assertEquals(text(confirm, R.id.tv_confirm_totalmoney) + text(confirm, R.id.tv_confirm_sendmoney) + text(confirm, R.id.tv_confirm_couponmoney)
                + text(confirm, R.id.tv_confirm_pointmoney), 4323.00, amount(text(confirm, R.id.tv_total_lastponey)), 0.001);
        confirm.findViewById(R.id.tv_submit_order).performClick();

        Activity pay = TestHost.next(confirm);
        assertTrue(pay instanceof OrderPayActivity);
        TestHost.await(() -> text(pay, R.id.tv_pay_tips).equals("提交成功，订单总额4323.00元"));
        // A new main screen reads the cart again, and the ordered line must no longer be in it.
        RecyclerView cart = cartList(mainOn(R.id.main_radio_cart));
        assertNull(row(cart, "包装:袋装50kg"));
    }


    @Test
    public void eachOnlineWayReachesItsPageOrSdkAndTheOrderStaysUnpaid() {
        Activity pay = cashier("9004");
        RecyclerView ways = pay.findViewById(R.id.recycleview);
        // The cashier for 9004 lists nine ways once its request answers. payWith then finds each
        // way by its shown text.
        TestHost.await(() -> ways.getChildCount() == 9);

        // Each bank way opens the in-app web page with its path and the order id. payWith takes
        // the started intent each time, so each loop pass sees only its own.
        String[][] pages = {{"邮储银行", "orders/psbc_pay?"}, {"农业银行", "pay/abc_pay?"}, {"建设银行", "pay/ccb_pay?"}};
        for (String[] page : pages) {
            Intent web = payWith(pay, ways, page[0]);
            assertEquals(PublicWebActivity.class.getName(), web.getComponent().getClassName());
            assertTrue(web.getStringExtra("url").contains(page[1]) && web.getStringExtra("url").contains("order_id=9004"));
        }
        Intent allinpay = payWith(pay, ways, "通联支付宝");
        // This way hands an ACTION_VIEW link to the system, with the order id and the amount
        // 540.00 in its query.
        assertEquals(Intent.ACTION_VIEW, allinpay.getAction());
        assertTrue(allinpay.getDataString().contains("pay/allin_ali_pay?order_id=9004&amount=540.00"));

        // WeChat Pay: the WeChat app (installed) gets the pay request and answers the SDK's PayResp: cancelled.
        // The app was started before the agreement flag was set here, so it sets up its SDKs as on a later start.
        ((com.evrotec.lovebuildingmaterials.base.BaseApplication) RuntimeEnvironment.getApplication()).delayInit();
        TestHost.installWeChat();
        Intent toWeixin = payWith(pay, ways, "微信支付");
        assertEquals("com.tencent.mm", toWeixin.getComponent().getPackageName());
        // A PayResp with the user-cancel code is what WeChat answers after a cancelled payment. It
        // is packed into a bundle as the SDK reads it.
        com.tencent.mm.opensdk.modelpay.PayResp resp = new com.tencent.mm.opensdk.modelpay.PayResp();
        resp.errCode = com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode.ERR_USER_CANCEL;
        android.os.Bundle answer = new android.os.Bundle();
        resp.toBundle(answer);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        int version = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        // The intent carries the response bundle plus the extras the SDK's entry handling reads:
        // token key, content, SDK version, sending package and checksum.
        Robolectric.buildActivity(com.evrotec.lovebuildingmaterials.wxapi.WXPayEntryActivity.class, new Intent().putExtras(answer)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", version).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, version, "com.tencent.mm"))).setup();
        // The cancel toast is shown during setup(), so it is checked without waiting.
        assertEquals("您取消了支付!", ShadowToast.getTextOfLatestToast());

        // Alipay: the served SDK, with no Alipay app and no Alipay server here, answers unpaid
        row(ways, "支付宝").performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // Up to 40 settles give the Alipay SDK time to give up. The loop stops as soon as the
        // failure toast appears, and the assertion then reports it if it never did.
        for (int i = 0; i < 40 && !"支付失败".equals(ShadowToast.getTextOfLatestToast()); i++) {
            TestHost.settle(); // the SDK gives up on its own servers in its own time
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());

        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(pay, OrderDetailActivity.class).putExtra("order_id", "9004")).setup().get();
        // None of the tried ways paid, so the order's details must still show it as unpaid.
        TestHost.await(() -> text(detail, R.id.tv_send_status_txt).equals("待付款"));
    }

    @Test
    public void payingFromTheCreditLineOpensTheSuccessPage() {
        Activity pay = cashier("9006");
        TestHost.await(() -> text(pay, R.id.tv_xyb_str).contains("可用额度"));
        pay.findViewById(R.id.llt_xyyj).performClick();
        // The credit line pays at once, and the success page shows the order's 280.00.
        pay.findViewById(R.id.btn_pay).performClick();

        Activity done = TestHost.next(pay);
        assertTrue(done instanceof PaySuccessActivity);
        assertEquals("¥ 280.00", text(done, R.id.tv_order_amount));
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(pay, OrderDetailActivity.class).putExtra("order_id", "9006")).setup().get();
        TestHost.await(() -> text(detail, R.id.tv_send_status_txt).equals("待发货"));

        // the Ximu credit app (installed) is opened on the pre-apply the stand-in made for the order
        Activity cashier = cashier("9004");
        Intent ximuLink = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ximucredit://login"));
        android.content.pm.ResolveInfo ximu = new android.content.pm.ResolveInfo();
        ximu.activityInfo = new android.content.pm.ActivityInfo();
        ximu.activityInfo.packageName = "com.ximucredit.app";
        ximu.activityInfo.name = "com.ximucredit.app.LoanActivity";
        shadowOf(cashier.getPackageManager()).addResolveInfoForIntent(ximuLink, ximu);
        RecyclerView ways = cashier.findViewById(R.id.recycleview);
        TestHost.await(() -> ways.getChildCount() == 9);
        assertEquals("ximucredit://loan?applyId=XM2024012100004&phone=13800000000", payWith(cashier, ways, "大袋鼠信用").getDataString());

        // a buyer whose credit is a partner's (LX factoring) is sent to the partner's page, which confirms nothing here
        TestLogin.as("lxbuyer", "123456");
        Activity partnerPay = cashier("9101");
        TestHost.await(() -> text(partnerPay, R.id.tv_xyb_str).contains("利信赊销"));
        partnerPay.findViewById(R.id.llt_xyyj).performClick();
        partnerPay.findViewById(R.id.btn_pay).performClick();
        TestHost.await(() -> shadowOf(partnerPay).peekNextStartedActivity() != null);
        Intent page = shadowOf(partnerPay).getNextStartedActivity();
        assertEquals(PublicWebActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url").contains("pay/lx_baoli_pay?order_id=9101"));
        Activity partnerOrder = detailOf("9101");
        TestHost.await(() -> text(partnerOrder, R.id.tv_send_status_txt).equals("待付款"));

        // a buyer with an XYB credit line (Ximu factoring) pays from its balance, which the XYB home then shows less
        TestLogin.as("xybok", "123456");
        Activity xybPay = cashier("9102");
        TestHost.await(() -> text(xybPay, R.id.tv_xyb_str).contains("西木信用"));
        xybPay.findViewById(R.id.llt_xyyj).performClick();
        xybPay.findViewById(R.id.btn_pay).performClick();
        assertTrue(TestHost.next(xybPay) instanceof PaySuccessActivity);
        Activity xybOrder = detailOf("9102");
        TestHost.await(() -> text(xybOrder, R.id.tv_send_status_txt).equals("待发货"));
        FragmentActivity mine = mainOn(R.id.main_radio_mine);
        GridView tools = mine.findViewById(R.id.gv_tools);
        TestHost.await(() -> tools.getCount() > 0);
        for (int i = 0; i < tools.getCount(); i++) {
            // getChildAt(i) assumes every tool cell is laid out, which the tall screen qualifier
            // provides.
            if (((GridViewItemBean) tools.getItemAtPosition(i)).type == 9) tools.performItemClick(tools.getChildAt(i), i, i);
        }
        TestHost.await(() -> shadowOf(mine).peekNextStartedActivity() != null);
        assertEquals("71735.00", shadowOf(mine).getNextStartedActivity().getStringExtra("balance"));

        // the partner app's return link lands where MainActivity sends it
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().newIntent(new Intent(Intent.ACTION_VIEW,
                android.net.Uri.parse("ajc://pay/payResult?orderNo=2024012200006&status=success"))).get();
        Activity partner = TestHost.next(main);
        assertTrue(partner instanceof PaySuccessActivity);
        assertEquals("订单支付申请发起成功", text(partner, R.id.tv_success_text));
    }


    @Test
    public void aTransferVoucherFromTheAlbumPutsTheOrderUnderReview() throws Exception {
        // Camera and storage are granted so the picture dialog goes on to the album without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity paper = Robolectric.buildActivity(UploadPaperActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadPaperActivity.class).putExtra("order_id", "9008")).setup().get();
        // The tips hold a number from order 9008, which shows the screen has loaded the order
        // before a picture is added.
        TestHost.await(() -> text(paper, R.id.tv_paper_tips).contains("1202"));
        RecyclerView imgs = paper.findViewById(R.id.recycleview);
        // The first cell of the picture list is the add cell. Its album choice asks for
        // ACTION_PICK, which pick() answers.
        imgs.getChildAt(0).findViewById(R.id.iv_defult_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        pick(paper, "voucher.png");
        // Submit is enabled only after the picked file is in the list, so the click waits for
        // that.
        TestHost.await(() -> paper.findViewById(R.id.tv_submit).isEnabled());
        paper.findViewById(R.id.tv_submit).performClick();

        TestHost.await(paper::isFinishing);
        Activity detail = detailOf("9008");
        TestHost.await(() -> text(detail, R.id.tv_send_status_txt).equals("转账审核中"));
    }

    @Test
    public void mineTabOpensMyOrdersAndEachTabListsItsStatus() {
        FragmentActivity main = mainOn(R.id.main_radio_mine);
        // The see-more link opens the order list, and orderTab selects its tabs as a user would.
        main.findViewById(R.id.tv_look_more).performClick();
        FragmentActivity list = (FragmentActivity) TestHost.next(main);
        assertTrue(list instanceof OrderListActivity);

        RecyclerView all = orderTab(list, 0);
        // The all tab must list both seed orders, while the unpaid tab lists only the unpaid one.
        TestHost.await(() -> row(all, "2024012100004") != null && row(all, "2024012000003") != null);
        RecyclerView unpaid = orderTab(list, 1);
        TestHost.await(() -> row(unpaid, "2024012100004") != null);
        assertNull(row(unpaid, "2024012000003"));
        assertEquals("待付款", text(row(unpaid, "2024012100004"), R.id.tv_order_status));
    }

    @Test
    public void anOrderOfTheListOpensItsDetails() {
        // The list opens on the done tab through its order_type extra, and orderTab(list, 4) reads
        // that tab's list.
        FragmentActivity list = orderList(4);
        RecyclerView done = orderTab(list, 4);
        TestHost.await(() -> row(done, "2024012000003") != null);
        row(done, "2024012000003").performClick();

        Activity detail = TestHost.next(list);
        assertTrue(detail instanceof OrderDetailActivity);
        TestHost.await(() -> text(detail, R.id.tv_send_status_txt).equals("已完成"));
        assertEquals("订单编号 : 2024012000003", text(detail, R.id.tv_order_number));
        assertTrue(TestHost.shows(detail.getWindow().getDecorView(), "M10 干混砌筑砂浆"));
        assertEquals("¥ 410.00", text(detail, R.id.tv_money));
    }

    @Test
    public void cancellingAnUnpaidOrderWithAReasonMovesItToCancelled() {
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "9007")).setup().get();
        TestHost.await(() -> text(detail, R.id.tv_send_status_txt).equals("待付款"));
        detail.findViewById(R.id.tv_cancel).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        TestHost.settle();
        ((RecyclerView) reasons.findViewById(R.id.rc_coupon)).getChildAt(2).performClick();
        reasons.findViewById(R.id.tv_point_confirm).performClick();

        TestHost.await(() -> text(detail, R.id.tv_send_status_txt).equals("已取消"));
        // The cancelled order must hide its pay button.
        assertFalse(detail.findViewById(R.id.tv_order_pay).isShown());
    }

    @Test
    public void confirmingReceiptMovesAShippedOrderToTheReviewList() {
        FragmentActivity list = orderList(3);
        RecyclerView shipped = orderTab(list, 3);
        TestHost.await(() -> shipped.getChildCount() > 0);
        TestHost.settle(); // the list's pull-to-refresh finishes before the next refresh can start
        // The order number is read from the first shipped row by dropping its label. It is used
        // after the row has gone to find the order in the review list.
        String sn = text(shipped.getChildAt(0), R.id.tv_order_number).replace("订单号 ：", "");
        shipped.getChildAt(0).findViewById(R.id.tv_commple_order).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> row(shipped, sn) == null);

        // order_type 6 opens the to-review list, where the received order must now appear.
        Activity review = Robolectric.buildActivity(EvaluateOrderListActivity.class,
                new Intent(list, EvaluateOrderListActivity.class).putExtra("order_type", 6)).setup().get();
        RecyclerView toReview = review.findViewById(R.id.recycleview);
        TestHost.await(() -> row(toReview, sn) != null);
    }

    @Test
    public void buyingAgainFromTheDetailsAndTheReviewListPutsTheOrdersGoodsInTheCart() {
        // The count is taken first, so the rebuy can be checked as exactly 15 more bags, the
        // quantity in order 9003.
        int before = count(cartList(mainOn(R.id.main_radio_cart)), "规格:40kg");
        Activity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "9003")).setup().get();
        TestHost.await(() -> text(detail, R.id.tv_send_status_txt).length() > 0);
        detail.findViewById(R.id.tv_rebuy).performClick();
        // The details screen finishes after rebuying. A new main screen then reads the cart again.
        TestHost.await(detail::isFinishing);

        RecyclerView cart = cartList(mainOn(R.id.main_radio_cart));
        assertEquals(before + 15, count(cart, "规格:40kg"));
        assertTrue(row(cart, "包装:袋装25kg") != null);

        Activity review = Robolectric.buildActivity(EvaluateOrderListActivity.class,
                new Intent(detail, EvaluateOrderListActivity.class).putExtra("order_type", 6)).setup().get();
        RecyclerView toReview = review.findViewById(R.id.recycleview);
        TestHost.await(() -> row(toReview, "2024012200009") != null);
        // The buy-again button on the review list adds that order's goods in the same way, here
        // the 15 mm line.
        row(toReview, "2024012200009").findViewById(R.id.tv_order_buy_again).performClick();
        TestHost.await(review::isFinishing);
        assertTrue(row(cartList(mainOn(R.id.main_radio_cart)), "厚度:15mm") != null);
    }


    @Test
    public void theDetailsOfAShippedOrderOpenTheTruckMapAndCallTheDriver() {
        // Location lets the truck map load, and CALL_PHONE is granted although the driver button
        // only dials.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION", "android.permission.CALL_PHONE");
        Activity detail = detailOf("9002");
        TestHost.await(() -> detail.findViewById(R.id.tv_see_line).isShown());
        detail.findViewById(R.id.tv_see_line).performClick();

        Activity map = TestHost.next(detail);
        assertTrue(map instanceof OrderMapActivity);
        // The map shows the driver's name and a distance line once the truck's position has
        // loaded.
        TestHost.await(() -> text(map, R.id.iv_driver_name).equals("李师傅"));
        assertTrue(text(map, R.id.tv_driver_status).startsWith("距离收货地址还有"));
        map.findViewById(R.id.iv_driver_call).performClick();
        Intent dial = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button opens the dialler with the driver's number and does not place the call.
        assertEquals("tel:13900000001", dial.getDataString());
    }

    @Test
    public void ratingTheDriverOfADeliveredOrderAddsToTheDriversReviews() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        Activity detail = detailOf("9003");
        TestHost.await(() -> detail.findViewById(R.id.tv_see_line).isShown());
        // The driver's photo on a delivered order opens the driver's review screen.
        detail.findViewById(R.id.iv_driver_img).performClick();

        Activity driver = TestHost.next(detail);
        assertTrue(driver instanceof EvaluateDriverActivity);
        TestHost.await(() -> text(driver, R.id.iv_driver_name).equals("李师傅") && driver.findViewById(R.id.tv_evaluate).isShown());
        driver.findViewById(R.id.tv_evaluate).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_evaluate) != null);
        Dialog rate = ShadowDialog.getLatestDialog();
        // stars slid down to none keep the dialog up with submit off; five are chosen again
        stars(rate.findViewById(R.id.rb_star), 0);
        assertFalse(rate.findViewById(R.id.tv_submit).isEnabled());
        stars(rate.findViewById(R.id.rb_star), 5);
        ((EditText) rate.findViewById(R.id.et_evaluate)).setText("准时送达，卸货仔细");
        rate.findViewById(R.id.tv_submit).performClick();

        RecyclerView reviews = driver.findViewById(R.id.recycleview);
        TestHost.await(() -> row(reviews, "准时送达，卸货仔细") != null);
        // After one review the review button is hidden, so a driver is rated once per order.
        assertFalse(driver.findViewById(R.id.tv_evaluate).isShown());
    }

    @Test
    public void aDriverReviewWithAnAmpersandAndAHashIsSavedWhole() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_COARSE_LOCATION");
        FragmentActivity list = orderList(3);
        RecyclerView shipped = orderTab(list, 3);
        TestHost.await(() -> shipped.getChildCount() > 0);
        shipped.getChildAt(0).performClick();
        Activity detail = TestHost.next(list);
        TestHost.await(() -> detail.findViewById(R.id.tv_see_line).isShown());
        // A shipped order is first marked complete from its details, so its driver can be rated.
        detail.findViewById(R.id.tv_complete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.await(() -> text(detail, R.id.tv_send_status_txt).equals("已完成"));
        detail.findViewById(R.id.iv_driver_img).performClick();

        Activity driver = TestHost.next(detail);
        TestHost.await(() -> driver.findViewById(R.id.tv_evaluate).isShown());
        driver.findViewById(R.id.tv_evaluate).performClick();
        TestHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.et_evaluate) != null);
        Dialog rate = ShadowDialog.getLatestDialog();
        ((EditText) rate.findViewById(R.id.et_evaluate)).setText("轻拿轻放 & 准时 #2号门");
        rate.findViewById(R.id.tv_submit).performClick();

        RecyclerView reviews = driver.findViewById(R.id.recycleview);
        TestHost.await(() -> row(reviews, "轻拿轻放 & 准时 #2号门") != null);
    }

    @Test
    public void reviewingAnOrderFromTheMineTabTakesItOffTheToReviewList() {
        FragmentActivity main = mainOn(R.id.main_radio_mine);
        android.widget.GridView grid = main.findViewById(R.id.gv_order);
        TestHost.await(() -> grid.getChildCount() == 4);
        // Cell 3 of the mine tab's order grid opens the to-review list.
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        Activity list = TestHost.next(main);
        assertTrue(list instanceof EvaluateOrderListActivity);
        RecyclerView toReview = list.findViewById(R.id.recycleview);
        TestHost.await(() -> row(toReview, "2024012000003") != null);
        row(toReview, "2024012000003").findViewById(R.id.tv_goto_evaluate).performClick();

        Activity review = TestHost.next(list);
        assertTrue(review instanceof EvaluateActivity);
        TestHost.await(() -> text(review, R.id.tv_driver_name).equals("李师傅"));
        // Both star bars are set by touch events, because the screen checks the goods rating
        // first.
        stars(review.findViewById(R.id.rb_goos_star), 5);
        stars(review.findViewById(R.id.rb_star_driver), 5);
        ((EditText) review.findViewById(R.id.et_evaluate)).setText("水泥质量好");
        review.findViewById(R.id.tv_evaluate).performClick();

        TestHost.await(review::isFinishing);
        // The review list is still alive, and it must drop the reviewed order once it updates.
        TestHost.await(() -> row(toReview, "2024012000003") == null);
    }


    @Test
    public void anAfterSaleWithAPhotoAndAClipShowsItsStateOnTheOrder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE");
        Activity afs = afterSaleOf("9002");
        // choose opens the bottom popup for the field, ticks the entry and closes it with the
        // entry kept.
        choose(afs, R.id.tv_type, "换货");
        choose(afs, R.id.tv_reason, "质量问题");
        RecyclerView files = afs.findViewById(R.id.recycleview);
        files.getChildAt(0).findViewById(R.id.iv_defult_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        pick(afs, "damage.png");
        // Each added file adds a row before the add cell, so one picture makes two rows and the
        // clip makes three.
        TestHost.await(() -> files.getChildCount() == 2);
        java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "damage.mp4");
        java.nio.file.Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The camera.file property names the file the camera choice is expected to return. It is
        // cleared right after the tap so it cannot reach later camera use.
        System.setProperty("camera.file", clip.getPath());
        files.getChildAt(1).findViewById(R.id.iv_defult_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        System.clearProperty("camera.file");
        TestHost.await(() -> files.getChildCount() == 3);
        afs.findViewById(R.id.tv_submit).performClick();

        assertTrue(TestHost.next(afs) instanceof UploadBillResultActivity);
        Activity again = detailOf("9002");
        RecyclerView after = again.findViewById(R.id.good_recycleview);
        // The order's first goods row must show the after-sale state once the details load.
        TestHost.await(() -> after.getChildCount() > 0 && text(after.getChildAt(0), R.id.tv_service).equals("售后审核中"));
    }

    @Test
    public void twoQuickEditsOnTwoCartLinesEachGoToTheirOwnLine() {
        RecyclerView rv = cartList(mainOn(R.id.main_radio_cart));
        int bags = count(rv, "规格:40kg"), rebars = count(rv, "直径:Φ16");
        // the second tap comes before the first one's answer
        touch(rv, row(rv, "规格:40kg").findViewById(R.id.tv_count_add));
        tap(rv, row(rv, "直径:Φ16").findViewById(R.id.tv_length_add));
        TestHost.await(() -> count(rv, "规格:40kg") == bags + 1);
        assertEquals(rebars, count(rv, "直径:Φ16"));
    }

    @Test
    public void anOrderAfterAnAddressChangeWithPointsSwitchedOffKeepsItsPriceAndSpendsNoPoints() {
        // a line of its own (盘螺 Φ10), so that the other jobs' lines stay in the cart
        Activity spec = Robolectric.buildActivity(ProductDialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDialogActivity.class).putExtra("product_id", "202")).setup().get();
        // The spec screen for product 202 lists its attributes, and the Φ10 option is picked
        // before adding to the cart.
        RecyclerView attrs = spec.findViewById(R.id.recycleview_attrs);
        TestHost.await(() -> row(attrs, "Φ10") != null);
        row(attrs, "Φ10").performClick();
        TestHost.settle();
        spec.findViewById(R.id.tv_add_shopcar).performClick();
        TestHost.await(spec::isFinishing);
        RecyclerView rv = cartList(mainOn(R.id.main_radio_cart));
        tap(rv, row(rv, "直径:Φ10").findViewById(R.id.cb_select_att));
        rv.getRootView().findViewById(R.id.tv_total_count).performClick();
        ConfirmOrderActivity confirm = (ConfirmOrderActivity) TestHost.next((Activity) rv.getContext());
        TestHost.await(() -> text(confirm, R.id.tv_goos_title).contains("盘螺"));
        // The Φ10 line costs 4070.00 at the credit price, which is the base for the total below.
        assertEquals(4070.00, amount(text(confirm, R.id.tv_confirm_totalmoney)), 0.001);

        // the address list answers the same address again: the order info is reloaded for it
        confirm.findViewById(R.id.ll_selected_address).performClick();
        // Result code 10001 with the same address data stands for choosing the address again.
        // selectAddressData is read directly from the order screen.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), 10001,
                new Intent().putExtra("selectAddressData", confirm.selectAddressData));
        // awaitLoaded waits for the reloaded order info before the delivery time is set.
        awaitLoaded();
        TestHost.settle();
        confirm.findViewById(R.id.llt_sendtime).performClick();
        ShadowDialog.getLatestDialog().findViewById(com.aliyun.svideo.base.R.id.tv_confirm).performClick();
        android.widget.CompoundButton points = confirm.findViewById(R.id.st_user_point);
        // Switching points on and then off must leave no points discount: 4070.00 + 50 = 4120.00.
        points.setChecked(true);
        points.setChecked(false);
        // the credit price 4070.00 and delivery 50
        assertEquals(4120.00, amount(text(confirm, R.id.tv_total_lastponey)), 0.001);
        confirm.findViewById(R.id.tv_submit_order).performClick();

        Activity pay = TestHost.next(confirm);
        TestHost.await(() -> text(pay, R.id.tv_pay_tips).startsWith("提交成功"));
        assertEquals("提交成功，订单总额4120.00元", text(pay, R.id.tv_pay_tips));
    }

    @Test
    public void checksOfTheseJobs_nothingChosenNoCreditLeftNoStarsNoAfterSaleType() {
        RecyclerView rv = cartList(mainOn(R.id.main_radio_cart));
        // With nothing ticked, the cart's checkout button is disabled.
        assertFalse(rv.getRootView().findViewById(R.id.tv_total_count).isEnabled());

        Activity pay = cashier("9005");
        TestHost.await(() -> text(pay, R.id.tv_xyb_str).contains("可用额度"));
        pay.findViewById(R.id.llt_xyyj).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // String.valueOf turns a missing toast into "null", so the check fails instead of
        // throwing.
        TestHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("信用额度不足"));
        // Too little credit means nothing is started, so the queue of started activities is empty.
        assertNull(shadowOf(pay).getNextStartedActivity());

        Activity review = Robolectric.buildActivity(EvaluateActivity.class,
                new Intent(pay, EvaluateActivity.class).putExtra("order_id", "9003")).setup().get();
        TestHost.await(() -> text(review, R.id.tv_driver_name).equals("李师傅"));
        review.findViewById(R.id.tv_evaluate).performClick();
        // Submitting with no goods rating toasts synchronously, and the review screen stays open.
        assertEquals("请为商品选择评分", ShadowToast.getTextOfLatestToast());
        assertFalse(review.isFinishing());

        Activity afs = afterSaleOf("9001");
        afs.findViewById(R.id.tv_submit).performClick();
        // An after-sale request without a type is refused with a toast before anything is sent.
        assertEquals("请选择售后类型", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    /** Waits until no loading dialog of the app's requests is up. */
    private static void awaitLoaded() {
        // Passes once no LoadingDialog among the shown dialogs is still showing, including when
        // none was ever shown.
        TestHost.await(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof com.evrotec.lovebuildingmaterials.defindview.LoadingDialog && d.isShowing()));
    }

    /** The album's answer to the screen's ACTION_PICK: a PNG file the test made. */
    private static void pick(Activity screen, String name) throws Exception {
        // The screen must have asked for ACTION_PICK, so a picture tap that opened something else
        // fails here.
        Intent asked = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, asked.getAction());
        java.io.File png = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            // A 40×40 ARGB bitmap is compressed to PNG at quality 100 into the cache directory.
            android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
    }

    /** Opens the screen's bottom list for the view, ticks the entry and confirms. */
    private static void choose(Activity screen, int view, String entry) {
        screen.findViewById(view).performClick();
        // The popup is read from the application's shadow, and settle lets its list lay out before
        // the entry is found.
        View list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        TestHost.settle();
        row(list.findViewById(R.id.recycleview), entry).performClick();
        // The tv_cancle button closes the popup with the ticked entry, which the field then shows.
        list.findViewById(R.id.tv_cancle).performClick();
        assertEquals(entry, text(screen, view));
    }

    private static Activity detailOf(String orderId) {
        return Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", orderId)).setup().get();
    }

    /** A finger on the n-th star of a star bar. */
    private static void stars(View bar, int n) {
        // x is the centre of the n-th of five stars. With a 200 px bar, n = 5 gives 200 × 4.5 / 5
        // = 180, and n = 0 gives −20, left of the bar.
        float x = bar.getWidth() * (n - 0.5f) / 5, y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down event at the same point, so the bar sees a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Activity cashier(String orderId) {
        return Robolectric.buildActivity(OrderPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("order_id", orderId)).setup().get();
    }

    /** Chooses the way on the cashier, pays, and answers the page or app the cashier asked for. */
    private static Intent payWith(Activity pay, RecyclerView ways, String name) {
        row(ways, name).performClick();
        pay.findViewById(R.id.btn_pay).performClick();
        // The cashier may start its page or app only after a request answers, so the started
        // intent is polled before it is taken.
        TestHost.await(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return shadowOf(pay).getNextStartedActivity();
    }

    private static FragmentActivity orderList(int type) {
        return Robolectric.buildActivity(OrderListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("order_type", type)).setup().get();
    }

    /** The list of the order list's tab (0 all, 1 unpaid, 2 to ship, 3 shipped, 4 done), selected as the user would. */
    private static RecyclerView orderTab(FragmentActivity list, int tab) {
        ((com.google.android.material.tabs.TabLayout) list.findViewById(R.id.tab_order_title)).getTabAt(tab).select();
        TestHost.settle();
        // The tab's fragment is found by its order_type argument matching the tab index. The order
        // list is the only source of these fragments.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("order_type") == tab) {
                return f.requireView().findViewById(R.id.recycleview);
            }
        }
        // No fragment for the tab means the list was not built as expected, so the test fails with
        // the index.
        throw new AssertionError("no tab " + tab);
    }

    private static FragmentActivity mainOn(int tab) {
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        TestHost.settle();
        return main;
    }

    private static RecyclerView cartList(FragmentActivity main) {
        // The cart fragment is found under tag "2". Waiting for more than two children means its
        // lines have arrived and not only its first rows.
        Fragment cart = main.getSupportFragmentManager().findFragmentByTag("2");
        RecyclerView rv = cart.requireView().findViewById(R.id.recycleview);
        TestHost.await(() -> rv.getChildCount() > 2);
        return rv;
    }

    /** The shown row of the list that holds the text, or null. */
    private static View row(RecyclerView rv, String text) {
        // Only laid-out children are searched, so a row scrolled out of view reads as null. The
        // tall screen keeps every row laid out.
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (TestHost.shows(rv.getChildAt(i), text)) {
                return rv.getChildAt(i);
            }
        }
        return null;
    }

    /** The after-sale form of the order's first goods, opened from the order's details. */
    private static Activity afterSaleOf(String orderId) {
        Activity detail = detailOf(orderId);
        RecyclerView goods = detail.findViewById(R.id.good_recycleview);
        TestHost.await(() -> goods.getChildCount() > 0 && goods.getChildAt(0).findViewById(R.id.tv_service).isShown());
        goods.getChildAt(0).findViewById(R.id.tv_service).performClick();
        Activity afs = TestHost.next(detail);
        awaitLoaded();
        return afs;
    }

    private static int count(RecyclerView rv, String attr) {
        // The row must exist, since a missing row makes text() throw on null.
        return Integer.parseInt(text(row(rv, attr), R.id.tv_goods_count));
    }

    private static double amount(String shown) {
        // Every character except digits and dots is dropped, so "¥ 280.00" reads as 280.00. A
        // minus sign or a second number in the text would be dropped or merged.
        return Double.parseDouble(shown.replaceAll("[^0-9.]", ""));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** A finger's tap on a row's child, as the list's touch listener sees it (screen coordinates, offset to the list's). */
    private static void tap(RecyclerView rv, View child) {
        touch(rv, child);
        TestHost.settle();
    }

    /** The same tap, with no time for the answers to arrive before the next one. */
    private static void touch(RecyclerView rv, View child) {
        int[] at = new int[2], base = new int[2];
        child.getLocationOnScreen(at);
        rv.getLocationOnScreen(base);
        // The centre of the child in screen coordinates. The offset below moves it into the list's
        // own coordinates, since the list receives the event directly.
        float x = at[0] + child.getWidth() / 2f, y = at[1] + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t + (action == MotionEvent.ACTION_UP ? 50 : 0), action, x, y, 0);
            // For example, a child at screen (120, 900) sized 40×40, in a list at (0, 200), gives
            // the list an event at (140, 720).
            e.offsetLocation(-base[0], -base[1]);
            rv.dispatchTouchEvent(e);
        }
    }
}
