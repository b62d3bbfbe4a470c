/*
 * Drives the app's credit screens end to end under Robolectric: the credit account and its logs,
 * monthly bills with their month picker, tag filter, detail and export, overdue and coming debts,
 * voucher repayments, partner and Ximu tiles, and the XYB certification, application, loan and
 * repayment flows. Each test logs in a seed account, builds or follows activities, and waits
 * through TestHost for loaded text before asserting or tapping on. Shared helpers open the mine
 * tab, find tool tiles by type, answer image pickers with a generated PNG and dispatch real touch
 * events. Started-activity intents are read from Robolectric shadows, and because those reads pop
 * the queue, their order matters.
 */
package com.evrotec.lovebuildingmaterials.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.evrotec.lovebuildingmaterials.TestHost.await;
import static com.evrotec.lovebuildingmaterials.TestHost.settle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.TestLogin;
import com.evrotec.lovebuildingmaterials.activity.bill.BillDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.bill.BillExportActivity;
import com.evrotec.lovebuildingmaterials.activity.bill.RepaymentDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.bill.UploadBillPaperActivity;
import com.evrotec.lovebuildingmaterials.activity.bill.UploadBillResultActivity;
import com.evrotec.lovebuildingmaterials.activity.bill.UserBillActivity;
import com.evrotec.lovebuildingmaterials.activity.creditbill.CreditBillActivity;
import com.evrotec.lovebuildingmaterials.activity.creditbill.CreditBillListActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybApplyActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybApplyStateActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybApplyStep1Activity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybAuthActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybAuthInfoActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybHomeActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybRepaymentDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybRepaymentListActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybUploadPaperActivity;
import com.evrotec.lovebuildingmaterials.data.GridViewItemBean;
import com.evrotec.lovebuildingmaterials.data.UserMonthBillData;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The credit jobs: credit account, bills, debts, repayments, partner credit, Ximu and XYB (seed accounts in stubs/backend/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class CreditJobsTest {
    /**
     * One password for every seed account, used by login and, through it, by mine and xybHome.
     */
    private static final String PASSWORD = "123456";

    @Test
    public void creditCenterShowsTheBalanceAndTheCashInAndExpenseLogs() {
        // Only the login is needed here; the center page is built directly rather than reached
        // through the mine tab.
        login("credit");
        UserCreditCenterActivity center = Robolectric.buildActivity(UserCreditCenterActivity.class).setup().get();
        View root = center.getWindow().getDecorView();

        // A cash-in log row appearing is the sign the page has loaded, so the balance and period
        // labels are read only after it.
        await(() -> TestHost.shows(root, "还款入账"));
        assertEquals("41340.00", ((TextView) center.findViewById(R.id.tv_acount)).getText().toString());
        assertEquals("2027-06-30", ((TextView) center.findViewById(R.id.tv_acount_period)).getText().toString());
        ((com.google.android.material.tabs.TabLayout) center.findViewById(R.id.tab_acount_title)).getTabAt(1).select();
        await(() -> TestHost.shows(root, "发货单 FH20260004 收货"));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void billsShowTheMonthsEntriesByTagWithDetailAndExport() {
        FragmentActivity main = mine("credit");
        // The mine tab formats the balance with a thousands separator, while the bill page below
        // shows the same amount without one.
        await(() -> TestHost.shows(main.findViewById(R.id.llt_user_credit), "41,340.00"));

        CreditBillActivity bill = Robolectric.buildActivity(CreditBillActivity.class).setup().get();
        await(() -> "41340.00".equals(((TextView) bill.findViewById(R.id.tv_balance)).getText().toString()));
        // getNextStartedActivity pops the list page's intent off the shadow queue, so the
        // TestHost.next after the detail click deals with the detail button's start instead.
        bill.findViewById(R.id.tv_right).performClick();
        assertEquals(CreditBillListActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
        bill.findViewById(R.id.btn_detail).performClick();
        Activity list = TestHost.next(bill);
        View root = list.getWindow().getDecorView();
        await(() -> TestHost.shows(root, "发货单号：FH20260004"));
        assertTrue(TestHost.shows(root, "兔宝宝 E0 级多层板"));

        // The month popup is the application's latest popup window; its wheels must have a nonzero
        // height before a tap at a given y can land on a row.
        list.findViewById(R.id.tv_month).performClick();
        View dates = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        await(() -> dates.findViewById(R.id.pv_month).getHeight() > 0);
        // Tapping y = 1 on each wheel picks the row at its top edge, which moves the list to a
        // month whose dispatch FH20260001 shows and FH20260004 does not.
        tapAt(dates.findViewById(R.id.pv_year), 1);
        tapAt(dates.findViewById(R.id.pv_month), 1);
        dates.findViewById(R.id.tv_confirm).performClick();
        await(() -> TestHost.shows(root, "发货单号：FH20260001"));
        assertFalse(TestHost.shows(root, "FH20260004"));

        list.findViewById(R.id.tv_filter).performClick();
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The filter popup offers two tags; choosing the second one and confirming must drop the
        // FH20260001 entry from the list.
        RecyclerView tags = popup.findViewById(R.id.recyclerView);
        await(() -> tags.getChildCount() == 2);
        tags.getChildAt(1).performClick();
        popup.findViewById(R.id.tv_confirm).performClick();
        await(() -> !TestHost.shows(root, "FH20260001"));

        // Export leaves the app with an ACTION_VIEW intent; its data URL is reused below as the
        // export page's url extra.
        list.findViewById(R.id.tv_right).performClick();
        Intent export = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, export.getAction());
        assertTrue(export.getDataString().contains("credit/export"));

        // An entry is built by hand and handed over in the orderbean extra, so the detail page's
        // product list is loaded for dispatch FH20260004 without going through the bill list.
        UserMonthBillData.OrderItemBean entry = new UserMonthBillData.OrderItemBean();
        entry.title = "收货";
        entry.dispatch_code = "FH20260004";
        entry.amount = -1350;
        Activity detail = Robolectric.buildActivity(BillDetailActivity.class,
                new Intent().putExtra("orderbean", entry)).setup().get();
        RecyclerView products = detail.findViewById(R.id.recycleview);
        await(() -> TestHost.shows(products, "购买数量：10"));

        // The copy button on the export page starts an activity whose data must be exactly the URL
        // it was given.
        Activity exportPage = Robolectric.buildActivity(BillExportActivity.class,
                new Intent().putExtra("url", export.getDataString())).setup().get();
        exportPage.findViewById(R.id.tv_url_copy).performClick();
        assertEquals(export.getDataString(), shadowOf(exportPage).getNextStartedActivity().getDataString());
    }

    @Test
    public void overdueAndComingDebtsListTheirDispatches() {
        login("credit");
        CreditBillActivity bill = Robolectric.buildActivity(CreditBillActivity.class).setup().get();
        // The overdue total, 5550.00, covers more than the single overdue dispatch checked below,
        // whose pending amount is 2900.00.
        await(() -> TestHost.shows(bill.findViewById(R.id.tv_over_money), "5550.00"));

        // Both lists are opened from the same bill page; each must show its own dispatch and not
        // the other's, FH20260001 being overdue and FH20260003 coming.
        bill.findViewById(R.id.rlt_over).performClick();
        View over = TestHost.next(bill).getWindow().getDecorView();
        await(() -> TestHost.shows(over, "FH20260001"));
        assertTrue(TestHost.shows(over, "待还金额：2900.00"));
        assertFalse(TestHost.shows(over, "FH20260003"));

        bill.findViewById(R.id.rlt_will_over).performClick();
        View coming = TestHost.next(bill).getWindow().getDecorView();
        await(() -> TestHost.shows(coming, "FH20260003"));
        assertFalse(TestHost.shows(coming, "FH20260001"));
    }

    @Test
    public void repayingByTransferVoucherAddsAWaitingRecord() throws IOException {
        login("credit");
        UserBillActivity bill = Robolectric.buildActivity(UserBillActivity.class).setup().get();
        // The upload button is enabled only once the bill has loaded, and the amount is then shown
        // as a negative balance of -8660.00.
        await(() -> bill.findViewById(R.id.btn_upload).isEnabled());
        assertEquals("-8660.00", ((TextView) bill.findViewById(R.id.tv_money)).getText().toString());

        bill.findViewById(R.id.btn_upload).performClick();
        // The repayment-way dialog lists two ways; picking the second and confirming opens the
        // upload page, whose tips show that way's bank branch.
        RecyclerView ways = ShadowDialog.getLatestDialog().findViewById(R.id.recycleview_factory);
        await(() -> ways.getChildCount() == 2);
        ways.getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        UploadBillPaperActivity upload = (UploadBillPaperActivity) TestHost.next(bill);
        await(() -> TestHost.shows(upload.findViewById(R.id.tv_paper_tips), "中国银行杭州西湖支行"));
        RecyclerView images = upload.findViewById(R.id.recycleview);
        pickImage(upload, () -> images.getChildAt(0).findViewById(R.id.iv_defult_add).performClick());
        // Submit stays disabled until a voucher image is attached; the last test checks that
        // disabled state on a page with no image.
        await(() -> upload.findViewById(R.id.tv_submit).isEnabled());
        ((EditText) upload.findViewById(R.id.et_message)).setText("12月网银还款");
        upload.findViewById(R.id.tv_submit).performClick();
        assertTrue(TestHost.next(upload) instanceof UploadBillResultActivity);

        // A fresh bill page's repayment records must now show the submitted voucher as waiting for
        // review.
        CreditBillActivity credit = Robolectric.buildActivity(CreditBillActivity.class).setup().get();
        credit.findViewById(R.id.tv_detail).performClick();
        Activity records = TestHost.next(credit);
        await(() -> TestHost.shows(records.getWindow().getDecorView(), "待审核"));
    }

    @Test
    public void aVoucherPhotoTakenWhileTheScreenIsRecreatedIsUploaded() throws IOException {
        login("credit");
        grantPermissions();
        // Mounting external storage and pointing the public directory at its root puts the
        // Pictures folder inside storage the shadow environment reports as available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage, its Pictures folder inside
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        ActivityController<UploadBillPaperActivity> upload = Robolectric.buildActivity(UploadBillPaperActivity.class).setup();
        // Settling first lets the image grid lay out its add cell before it is clicked.
        settle();
        ((RecyclerView) upload.get().findViewById(R.id.recycleview)).getChildAt(0).findViewById(R.id.iv_defult_add).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera choice starts an image-capture intent with an output URI; the test writes a
        // PNG to that URI, as a camera app would, before answering.
        ShadowActivity.IntentForResult shot = shadowOf(upload.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver()
                .openOutputStream(shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(java.nio.file.Files.readAllBytes(png().toPath()));
        }

        // Recreating between the capture and its result means the new activity instance has to
        // keep the pending output URI to accept the photo; upload.get() now returns that new
        // instance.
        upload.recreate();
        shadowOf(upload.get()).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Submit becoming enabled proves the photo from before recreation was attached.
        await(() -> upload.get().findViewById(R.id.tv_submit).isEnabled());
    }

    @Test
    public void repaymentRecordsOpenTheirVoucherDetail() {
        login("credit");
        CreditBillActivity credit = Robolectric.buildActivity(CreditBillActivity.class).setup().get();
        credit.findViewById(R.id.tv_detail).performClick();
        Activity records = TestHost.next(credit);
        RecyclerView list = records.findViewById(R.id.recycleview);
        await(() -> TestHost.shows(list, "¥ 5000.00"));

        // rowShowing only searches rows that are laid out, so the 5000.00 record has to be visible
        // on screen.
        rowShowing(list, "¥ 5000.00").performClick();
        Activity detail = TestHost.next(records);
        assertTrue(detail instanceof RepaymentDetailActivity);
        await(() -> TestHost.shows(detail.findViewById(R.id.tv_tips), "已入账：已核实到账"));
        assertEquals("网银转账", ((TextView) detail.findViewById(R.id.tv_remark)).getText().toString());
        // The voucher detail shows exactly one image in its list.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycleview)).getAdapter().getItemCount());
    }

    @Test
    public void partnerCreditTileOpensThePartnersPage() {
        FragmentActivity main = mine("dk");
        grantPermissions();
        // tapTool finds the tile by its type field, not by its place in the grid, so the number is
        // the tile type.
        tapTool(main, 10);

        Activity web = TestHost.next(main);
        assertTrue(web instanceof PublicWebActivity);
        // The web page's url extra carries the account name, dk, as a query parameter.
        assertTrue(web.getIntent().getStringExtra("url").contains("credit/page?name=dk"));
    }

    @Test
    public void ximuCreditOpensTheXimuAppOrItsDownload() {
        FragmentActivity main = mine("ximu");
        tapTool(main, 8);
        Activity rongjin = TestHost.next(main);
        assertTrue(rongjin instanceof RongJinActivity);
        await(() -> rongjin.findViewById(R.id.tv_see_dettail).isShown());
        // The detail link becomes visible once the Ximu data has loaded, and the money label then
        // reads 80000.00.
        assertEquals("80000.00", ((TextView) rongjin.findViewById(R.id.tv_money)).getText().toString());

        // No activity resolves the Ximu login deep link yet, so the tap brings up a download
        // dialog whose positive button starts the download URL.
        rongjin.findViewById(R.id.tv_see_dettail).performClick();
        AlertDialog download = (AlertDialog) ShadowDialog.getLatestDialog();
        download.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(rongjin).peekNextStartedActivity() != null);
        assertEquals("https://apk.ximucredit.com/apk/prod/app-release.apk",
                shadowOf(rongjin).getNextStartedActivity().getDataString());

        // Registering a resolve entry for the ximucredit login URI makes the package manager
        // report an app for it, so the same tap now starts the deep link instead of the dialog.
        ResolveInfo ximuApp = new ResolveInfo();
        ximuApp.activityInfo = new android.content.pm.ActivityInfo();
        ximuApp.activityInfo.packageName = "com.ximucredit.app";
        ximuApp.activityInfo.name = "LoginActivity";
        shadowOf(rongjin.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("ximucredit://login")), ximuApp);
        rongjin.findViewById(R.id.tv_see_dettail).performClick();
        await(() -> shadowOf(rongjin).peekNextStartedActivity() != null);
        // The deep link must carry a preloginId beginning with PL and the seed account's phone.
        assertTrue(shadowOf(rongjin).getNextStartedActivity().getDataString().matches("ximucredit://login\\?preloginId=PL.+&phone=13800001302"));
    }

    @Test
    public void xybCertificationSignsTakesPhotosAndLeadsToTheApplication() throws IOException {
        FragmentActivity main = mine("xyb");
        grantPermissions();
        tapTool(main, 9);
        XybAuthActivity auth = (XybAuthActivity) TestHost.next(main);
        // The agreement text loading is awaited before the box is checked and the real-name step
        // is opened.
        await(() -> TestHost.shows(auth.findViewById(R.id.tv_agreement), "《信用月结服务协议》"));
        ((CheckBox) auth.findViewById(R.id.cb_check)).setChecked(true);
        auth.findViewById(R.id.btn_real_name).performClick();

        Activity step1 = TestHost.next(auth);
        ((EditText) step1.findViewById(R.id.et_name)).setText("信宝装饰有限公司");
        ((EditText) step1.findViewById(R.id.et_code)).setText("91330106MA2XXXXX06");
        // The close icon on the licence image only shows once a picked image has been set.
        pickImage(step1, () -> step1.findViewById(R.id.tv_take_photo).performClick());
        await(() -> step1.findViewById(R.id.iv_img_close).isShown());
        step1.findViewById(R.id.tv_next).performClick();

        Activity step2 = TestHost.next(step1);
        ((EditText) step2.findViewById(R.id.et_name)).setText("孙七");
        ((EditText) step2.findViewById(R.id.et_phone)).setText("13800001306");
        ((EditText) step2.findViewById(R.id.et_user_id)).setText("330106199203034567");
        // Each side of the ID card gets its own pick; its label switching to the resubmit text
        // marks that side as filled.
        pickImage(step2, () -> step2.findViewById(R.id.iv_idcard1).performClick());
        await(() -> TestHost.shows(step2.findViewById(R.id.tv_idcard1_text), "重新提交"));
        pickImage(step2, () -> step2.findViewById(R.id.iv_idcard2).performClick());
        await(() -> TestHost.shows(step2.findViewById(R.id.tv_idcard2_text), "重新提交"));
        step2.findViewById(R.id.tv_next).performClick();

        Activity step3 = TestHost.next(step2);
        // The camera.file property points at a generated PNG only while the camera step runs, and
        // finally clears it so other tests start without it.
        System.setProperty("camera.file", png().getAbsolutePath());
        try {
            step3.findViewById(R.id.btn_camera).performClick();
            Activity step4 = TestHost.next(step3);
            step4.findViewById(R.id.tv_complete).performClick();
            Activity apply = TestHost.next(step4);
            assertTrue(apply instanceof XybApplyActivity);
            // Completing certification opens the application and finishes both the camera and the
            // completion steps.
            assertTrue(step4.isFinishing() && step3.isFinishing());
        } finally {
            System.clearProperty("camera.file");
        }

        // Tapping the same tile after certification opens the application page in state
        // WAIT_APPLY, rather than the certification page.
        tapTool(main, 9);
        Activity again = TestHost.next(main);
        assertTrue(again.toString(), again instanceof XybApplyActivity);
        assertEquals("WAIT_APPLY", again.getIntent().getStringExtra("state"));
    }

    @Test
    public void xybApplicationGoesThroughFourStepsAndWaitsForReview() {
        // The xybre account has an earlier failed application, so the apply button reads the
        // failure text and leads to a reapplication.
        FragmentActivity main = mine("xybre");
        tapTool(main, 9);
        XybApplyActivity apply = (XybApplyActivity) TestHost.next(main);
        await(() -> TestHost.shows(apply.findViewById(R.id.tv_agreement), "《爱建材授信服务协议》"));
        // Settling after the agreement arrives lets the button text be set before it is read.
        settle();
        assertEquals("授信失败，请重新申请", ((TextView) apply.findViewById(R.id.btn_apply)).getText().toString());
        ((CheckBox) apply.findViewById(R.id.cb_check)).setChecked(true);
        apply.findViewById(R.id.btn_apply).performClick();

        Activity step1 = TestHost.next(apply);
        // Step 1 is prefilled with the account's company name; only the company phone is typed,
        // and steps 2 to 4 are passed with their defaults.
        assertEquals("重申建材有限公司", ((EditText) step1.findViewById(R.id.et_company_name)).getText().toString());
        ((EditText) step1.findViewById(R.id.et_company_phone)).setText("0571-88886666");
        step1.findViewById(R.id.tv_next).performClick();
        Activity step2 = TestHost.next(step1);
        step2.findViewById(R.id.tv_next).performClick();
        Activity step3 = TestHost.next(step2);
        step3.findViewById(R.id.tv_next).performClick();
        Activity step4 = TestHost.next(step3);
        step4.findViewById(R.id.tv_next).performClick();
        assertTrue(TestHost.next(step4) instanceof XybApplyStateActivity);

        // After the four steps the tile opens the application page in state APPLY_VERIFYING, with
        // the button showing the review text.
        tapTool(main, 9);
        Activity state = TestHost.next(main);
        assertTrue(state.toString(), state instanceof XybApplyActivity);
        assertEquals("APPLY_VERIFYING", state.getIntent().getStringExtra("state"));
        assertEquals("授信审核中，请耐心等待", ((TextView) state.findViewById(R.id.btn_apply)).getText().toString());
    }

    @Test
    public void xybApplyTappedBeforeTheAgreementArrivesWaitsForIt() {
        login("xybnew");
        // Only create() runs here, so the agreement is not shown yet; a tap on apply at that point
        // must start nothing, even with the box checked.
        ActivityController<XybApplyActivity> opening = Robolectric.buildActivity(XybApplyActivity.class).create();
        XybApplyActivity apply = opening.get();
        ((CheckBox) apply.findViewById(R.id.cb_check)).setChecked(true);
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals(null, shadowOf(apply).getNextStartedActivity());

        // Finishing the lifecycle lets the agreement arrive; the same tap then opens step 1.
        opening.start().resume().visible();
        await(() -> TestHost.shows(apply.findViewById(R.id.tv_agreement), "《"));
        apply.findViewById(R.id.btn_apply).performClick();
        assertTrue(TestHost.next(apply) instanceof XybApplyStep1Activity);
    }

    @Test
    public void xybHomeShowsTheLimitAndTheCertification() {
        Activity home = xybHome();
        // The home shows the balance as 72000.00 and the total limit with 100000 in its text.
        assertEquals("72000.00", ((TextView) home.findViewById(R.id.tv_balance)).getText().toString());
        assertTrue(TestHost.shows(home.findViewById(R.id.tv_total), "100000"));

        home.findViewById(R.id.tv_right).performClick();
        Activity info = TestHost.next(home);
        assertTrue(info instanceof XybAuthInfoActivity);
        // The certification info page shows the company name and the ID number from the seed
        // account.
        await(() -> TestHost.shows(info.findViewById(R.id.tv_company_name), "月结建材有限公司"));
        assertEquals("330106198802023456", ((TextView) info.findViewById(R.id.tv_id)).getText().toString());
    }

    @Test
    public void xybLoanRecordsListTheLoansByStatus() {
        Activity home = xybHome();
        home.findViewById(R.id.tv_detail).performClick();
        Activity uses = TestHost.next(home);
        View root = uses.getWindow().getDecorView();
        await(() -> TestHost.shows(root, "LN2025009"));
        // Loan records list loans of different statuses together, one of them awaiting
        // disbursement.
        assertTrue(TestHost.shows(root, "LN2026001") && TestHost.shows(root, "待放款"));
    }

    @Test
    public void repayingChosenXybLoansMarksThemAsBeingRepaid() throws IOException {
        Activity home = xybHome();
        home.findViewById(R.id.btn_reback).performClick();
        Activity loans = TestHost.next(home);
        RecyclerView list = loans.findViewById(R.id.recycleview);
        await(() -> TestHost.shows(list, "LN2026002"));
        // Settling before the tap lets the loan rows lay out; the checkbox is tapped with a real
        // touch so it goes through the row's own touch handling rather than performClick.
        settle();
        tap(list.getChildAt(0).findViewById(R.id.cb_select_item));
        // Selecting the first loan enables repay now and sets the total to that loan's 12000.00.
        await(() -> loans.findViewById(R.id.tv_back_now).isEnabled());
        assertTrue(TestHost.shows(loans.findViewById(R.id.tv_total_price), "12000.00"));
        loans.findViewById(R.id.tv_back_now).performClick();

        XybUploadPaperActivity upload = (XybUploadPaperActivity) TestHost.next(loans);
        // The XYB upload page's tips show the receiving card number once loaded.
        await(() -> TestHost.shows(upload.findViewById(R.id.tv_paper_tips), "6217 8800 1234 5678"));
        RecyclerView images = upload.findViewById(R.id.recycleview);
        pickImage(upload, () -> images.getChildAt(0).findViewById(R.id.iv_defult_add).performClick());
        // The date picker is a DialogFragment tagged with the date field's id as a string;
        // pressing its OK keeps the date it opened on.
        upload.findViewById(R.id.tv_date).performClick();
        settle();
        DialogFragment picker = (DialogFragment) upload.getSupportFragmentManager().findFragmentByTag(String.valueOf(R.id.tv_date));
        picker.requireView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        // Submit needs both the voucher image and the date before it is enabled.
        await(() -> upload.findViewById(R.id.tv_submit).isEnabled());
        upload.findViewById(R.id.tv_submit).performClick();
        Activity result = TestHost.next(upload);
        assertTrue(result instanceof UploadBillResultActivity);

        // The result page's OK opens the XYB repayment list, where the new 12000.00 repayment
        // shows as processing.
        result.findViewById(R.id.btn_ok).performClick();
        Activity records = TestHost.next(result);
        assertTrue(records instanceof XybRepaymentListActivity);
        await(() -> TestHost.shows(records.getWindow().getDecorView(), "处理中"));
        assertTrue(TestHost.shows(records.getWindow().getDecorView(), "¥ 12000.00"));

        // The home is still open, so its loan records can be reopened to show the repaid loan as
        // under repayment review.
        home.findViewById(R.id.tv_detail).performClick();
        View uses = TestHost.next(home).getWindow().getDecorView();
        await(() -> TestHost.shows(uses, "还款审核中"));
    }

    @Test
    public void xybRepaymentRecordsOpenTheirVouchers() {
        Activity home = xybHome();
        home.findViewById(R.id.tv_detail).performClick();
        Activity uses = TestHost.next(home);
        uses.findViewById(R.id.tv_right).performClick();
        Activity records = TestHost.next(uses);
        RecyclerView list = records.findViewById(R.id.recycleview);
        // Waiting for a completed record ensures the list has loaded before the 8000.00 amount is
        // checked and that row is opened.
        await(() -> TestHost.shows(list, "已完成"));
        assertTrue(TestHost.shows(list, "¥ 8000.00"));

        rowShowing(list, "已完成").performClick();
        Activity detail = TestHost.next(records);
        assertTrue(detail instanceof XybRepaymentDetailActivity);
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.recycleview)).getAdapter().getItemCount());
    }

    @Test
    public void creditChecksStopAMissingVoucherLoanOrFieldAndClosedOrUnopenedLines() {
        login("credit");
        UploadBillPaperActivity upload = Robolectric.buildActivity(UploadBillPaperActivity.class).setup().get();
        // With no voucher image attached, submit must stay disabled after the page settles.
        settle();
        assertFalse(upload.findViewById(R.id.tv_submit).isEnabled());

        Activity home = xybHome();
        // Opening the XYB loan list without selecting a loan leaves repay now disabled.
        home.findViewById(R.id.btn_reback).performClick();
        Activity loans = TestHost.next(home);
        await(() -> TestHost.shows(loans.findViewById(R.id.recycleview), "LN2026001"));
        assertFalse(loans.findViewById(R.id.tv_back_now).isEnabled());

        FragmentActivity main = mine("xybnew");
        tapTool(main, 9);
        Activity apply = TestHost.next(main);
        await(() -> TestHost.shows(apply.findViewById(R.id.tv_agreement), "《"));
        settle();
        // Applying without the agreement checked shows a toast and starts nothing; checking it
        // then lets step 1 open.
        apply.findViewById(R.id.btn_apply).performClick();
        assertEquals("请勾选同意服务协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) apply.findViewById(R.id.cb_check)).setChecked(true);
        apply.findViewById(R.id.btn_apply).performClick();
        Activity step1 = TestHost.next(apply);
        assertEquals("新申建材有限公司", ((EditText) step1.findViewById(R.id.et_company_name)).getText().toString());
        // The xybnew account's step 1 lacks a residence state, so next shows a toast and starts no
        // activity.
        step1.findViewById(R.id.tv_next).performClick();
        assertEquals("请选择居住状况", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(step1).getNextStartedActivity());

        // A closed line answers the tile with a toast only.
        FragmentActivity closed = mine("xybclosed");
        tapTool(closed, 9);
        await(() -> "信用月结已关闭，请联系业务员".equals(ShadowToast.getTextOfLatestToast()));

        FragmentActivity lx = mine("lx");
        grantPermissions();
        // The tile of type 11 on the lx account shows a not-yet-opened toast and starts no
        // activity.
        tapTool(lx, 11);
        await(() -> "LX信用月结尚未开通，请联系业务员".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(lx).getNextStartedActivity());
    }


    /** Logs the seed account in through LoginActivity; the MainActivity it then asks for is this test's starting point. */
    private static void login(String user) {
        TestLogin.as(user, PASSWORD);
    }

    /** Logs the seed account in and opens MainActivity's mine tab. */
    private static FragmentActivity mine(String user) {
        login(user);
        // The isReadAgreement flag is saved before MainActivity starts, so it starts as though the
        // agreement has already been read.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_radio_mine).performClick();
        // Settling after switching to the mine tab lets its tools grid load before tapTool looks
        // for tiles.
        settle();
        return main;
    }

    /** The mine tab's tool tile of the given type, tapped. */
    private static void tapTool(FragmentActivity main, int type) {
        GridView tools = main.findViewById(R.id.gv_tools);
        // The grid fills asynchronously, so its adapter is searched until a tile of the type
        // exists; the position is then looked up again to use it.
        await(() -> position(tools, type) >= 0);
        int p = position(tools, type);
        // getChildAt(p) is the tile's view only while the grid shows from its first item, as the
        // item click expects view and position to match.
        tools.performItemClick(tools.getChildAt(p), p, p);
    }

    /**
     * Scans adapter items, not views, and returns the first position whose bean has the type, or
     * -1 when none does.
     */
    private static int position(GridView tools, int type) {
        for (int i = 0; i < tools.getCount(); i++) {
            if (((GridViewItemBean) tools.getItemAtPosition(i)).type == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only child views are searched, so rows scrolled out of layout are never found; a miss fails
     * the test with the text in the message.
     */
    private static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (TestHost.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * The xybok account's type 9 tile must open the XYB home, which the XYB tests start from.
     */
    private static Activity xybHome() {
        FragmentActivity main = mine("xybok");
        tapTool(main, 9);
        Activity home = TestHost.next(main);
        assertTrue(home instanceof XybHomeActivity);
        return home;
    }

    /**
     * Camera, audio and storage permissions are granted together, since the image chooser and the
     * camera step can ask for any of them.
     */
    private static void grantPermissions() {
        TestHost.grant(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the app's image chooser with the tap, picks "from album" and answers the gallery's pick with a PNG file. */
    private static void pickImage(Activity activity, Runnable tap) throws IOException {
        // Permissions are granted again so each call works on its own, even on a fresh activity.
        grantPermissions();
        tap.run();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The gallery pick is read as a for-result start; the next plain started activity is then
        // popped as well, so the pick does not linger for a later next-started lookup.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result carries a file URI to a freshly written PNG; settling lets the app apply it
        // before the caller checks the screen.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        settle();
    }

    private static File png() throws IOException {
        // Each call writes a new file in the app's cache dir, named from the uptime clock.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voucher_" + SystemClock.uptimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The bytes come from a fixed embedded image decoded with Base64.
            out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT));
        }
        return f;
    }

    /** A finger's tap (down, up) on the view's middle, through its window. */
    private static void tap(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        // Screen coordinates of the view's centre are used because the events go to the root view,
        // which routes them down to whatever lies there.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event is stamped 50 ms after the down with the same down time, so the pair forms
        // one short press.
        v.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** A finger's tap at height y of the view (a wheel picks the row there). */
    private static void tapAt(View v, float y) {
        // Unlike tap, the events go straight to the view in its own coordinates, with x at its
        // middle, and nothing is settled afterwards.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
    }
}
