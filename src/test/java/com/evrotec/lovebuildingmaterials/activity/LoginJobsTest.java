/*
 * Robolectric tests that drive the app's login screens end to end against the backend that
 * TestHost.backend() returns. They cover the update check at start, login by password, SMS, one
 * tap, QQ and WeChat, registration, password reset and change, company certification, inviter
 * binding, and the settings' cache, deletion and logout rows. Each test builds an activity, clicks
 * its views and follows what it starts with TestHost.next. Asynchronous answers are polled with
 * TestHost.await until a toast text, a dialog or a view state appears. Login state and the
 * agreement flag persist through BaseUtil and SharedPreferencesUtil, so a test sets them first
 * with TestLogin.as, startMain or agreedStart. System properties choose the number or openid a
 * one-tap or QQ login is expected to come back with, and finally blocks clear them.
 */
package com.evrotec.lovebuildingmaterials.activity;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.TestLogin;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.defindview.LoadingDialog;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.FileUtil;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.view.AuthDialog;
import com.evrotec.lovebuildingmaterials.view.BindInviterDialog;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.evrotec.lovebuildingmaterials.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
import java.time.Duration;
import java.util.Arrays;
import java.util.Objects;

import javax.imageio.ImageIO;

import backend.Backend;

/** The login jobs: update, the ways to log in, register, passwords, certification, inviter, log out (accounts from stubs/backend/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    @Test
    public void aNewerVersionIsDownloadedForTheInstallerAndTheSettingsSayWhenNothingIsNewer() throws Exception {
        // Releasing 202401262 makes WelcomeActivity offer an update. The finally block sets
        // 202401261 back because the backend keeps its state for the whole run, and other tests
        // expect no newer version.
        Backend backend = TestHost.backend();
        // Granting storage up front lets the download start without a permission prompt; the next
        // test covers the refusal.
        TestHost.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        backend.releaseVersion(202401262);
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // alert() waits for the appcompat offer dialog, whose message carries the release
            // notes of the new version.
            AlertDialog offer = alert();
            assertTrue(((TextView) offer.findViewById(android.R.id.message)).getText().toString().contains("修复已知问题"));
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // The download finishes asynchronously, so the test polls until an install intent is
            // queued rather than reading it at once.
            TestHost.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
            Intent install = shadowOf(welcome).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(FileUtil.creatBaseFile(), "lovebuildingmaterials.apk");
            // The downloaded file's text contains the released version number, so the file that
            // was saved is the one the backend served for 202401262.
            assertTrue(new String(Files.readAllBytes(apk.toPath()), UTF_8).contains("202401262"));
        } finally {
            backend.releaseVersion(202401261);
        }
        // With 202401261 back in place, tapping the version row in the settings finds nothing
        // newer. The empty "inviter" extra is what the settings screen is given here.
        Activity settings = Robolectric.buildActivity(UserSettingActivity.class, new Intent().putExtra("inviter", "")).setup().get();
        // Toasts are reset so that awaitToast can only match a toast shown after this tap.
        ShadowToast.reset();
        settings.findViewById(R.id.llt_version).performClick();
        awaitToast("当前已是最新版本");
    }

    @Test
    public void anUpdateWhoseStoragePermissionIsRefusedLetsTheStartGoOn() {
        Backend backend = TestHost.backend();
        backend.releaseVersion(202401262);
        try {
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // No storage permission was granted here, so accepting the offer leads to a second
            // dialog. That dialog is a platform android.app.AlertDialog, unlike the appcompat
            // offer, and its negative button refuses.
            alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            TestHost.settle();
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            // After the refusal, the start continues to the navigator screen instead of stopping
            // at the update.
            assertTrue(TestHost.next(welcome) instanceof NavigatorActivity);
        } finally {
            backend.releaseVersion(202401261);
        }
    }

    @Test
    public void passwordLoginFromTheMineTabShowsTheUserThere() {
        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_mine).performClick();
        TestHost.settle();
        // Tapping the avatar while logged out opens the login screen, which passwordLogin then
        // drives.
        main.findViewById(R.id.iv_user_img).performClick();
        Activity login = TestHost.next(main);

        passwordLogin(login, "demo", "123456");

        FragmentActivity home = (FragmentActivity) TestHost.next(login);
        home.findViewById(R.id.main_radio_mine).performClick();
        // The mine tab fills in the user's company and level only after its request answers, so
        // both texts are awaited together.
        TestHost.await(() -> TestHost.shows(home.getWindow().getDecorView(), "演示建材有限公司")
                && TestHost.shows(home.getWindow().getDecorView(), "银牌会员"));
        assertTrue(TestHost.shows(home.getWindow().getDecorView(), "已认证"));
        assertEquals("13800000000", BaseUtil.getUserInfo().getMobile_phone());
        // demo's seed orders: 5 unpaid, none paid (badge hidden), 2 shipped, 2 received and not yet reviewed
        GridView orders = home.findViewById(R.id.gv_order);
        // The first cell's badge is awaited alone before all four are read, because every badge
        // stays null until the counts arrive.
        TestHost.await(() -> "5".equals(badge(orders, 0)));
        assertEquals(Arrays.asList("5", null, "2", "2"), Arrays.asList(badge(orders, 0), badge(orders, 1), badge(orders, 2), badge(orders, 3)));
    }

    /** The count badge of the mine tab's order cell, or null where none shows. */
    private static String badge(GridView orders, int cell) {
        // A cell index beyond the grid's laid-out children gives null rather than an exception.
        TextView count = orders.getChildCount() > cell ? orders.getChildAt(cell).findViewById(R.id.tv_count) : null;
        // A badge that exists but is hidden reads as null, the same as a missing cell, so the
        // expected list uses null for the paid cell.
        return count != null && count.isShown() ? count.getText().toString() : null;
    }

    @Test
    public void smsLoginLogsInAndAnUnknownMobileIsOfferedRegistration() {
        TestHost.backend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // This mobile is not in the seed accounts. Sending a code for it brings up a CommDialog,
        // and its OK button opens registration with the number carried over.
        type(login, R.id.et_username, "13900000404");
        login.findViewById(R.id.tv_send_code).performClick();
        dialogFragment((FragmentActivity) login, CommDialog.class).requireView().findViewById(R.id.tv_ok).performClick();
        Activity registe = TestHost.next(login);
        assertEquals("13900000404", text(registe, R.id.et_phone));

        // The login screen stays on the back stack after registration opens, so the same instance
        // is reused for the known number.
        type(login, R.id.et_username, "13800000000");
        // sendCode returns the code the backend recorded for this mobile, which is then typed as
        // the SMS code.
        type(login, R.id.et_pwd, sendCode(login, R.id.tv_send_code, "13800000000"));
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();

        assertTrue(TestHost.next(login) instanceof MainActivity);
        assertEquals("13800000000", BaseUtil.getUserInfo().getMobile_phone());
    }

    @Test
    public void oneTapLoginRegistersANewNumberAndLogsInAKnownOne() {
        TestHost.backend();
        TestHost.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Both flags are saved so that WelcomeActivity skips the agreement and the navigator and
        // moves on to the main screen.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isNavigator", true);
        System.setProperty("shanyan.phone", "13900000005");
        try {
            // Welcome leads to main, and main then opens the region screen because the one-tap
            // number is not registered yet.
            Activity main = TestHost.next(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
            Activity address = TestHost.next(main);
            assertTrue(address instanceof RegisteAddressActivity);
            // The region screen enables its button only once it has what it needs, so the click
            // waits for that.
            TestHost.await(() -> address.findViewById(R.id.btn_ok).isEnabled());
            address.findViewById(R.id.btn_ok).performClick();
            assertTrue(TestHost.next(address) instanceof MainActivity);
            assertEquals("13900000005", BaseUtil.getUserInfo().getMobile_phone());

            // After logout, a known number is set and a new MainActivity logs in with no further
            // screen. The test therefore waits on BaseUtil.isLogin instead of a started activity.
            BaseUtil.exitLogin(RuntimeEnvironment.getApplication(), false);
            System.setProperty("shanyan.phone", "13800000000");
            Robolectric.buildActivity(MainActivity.class).setup();
            TestHost.await(BaseUtil::isLogin);
            assertEquals("13800000000", BaseUtil.getUserInfo().getMobile_phone());
        } finally {
            // The property is cleared so that later MainActivity starts in other tests do not log
            // in by one tap.
            System.clearProperty("shanyan.phone");
        }
    }

    @Test
    public void qqLoginBindsANewMobileThroughRegistrationThenLogsTheBoundAccountIn() {
        // agreedStart initialises the QQ and WeChat SDKs, which the QQ button needs.
        agreedStart();
        TestHost.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        System.setProperty("qq.openid", "QQ-OPENID-0006");
        try {
            Activity login = qqLogin();
            // This openid has no bound account yet, so the login screen sends the user to bind a
            // mobile.
            Activity bind = TestHost.next(login);
            assertTrue(bind instanceof BindActivity);
            type(bind, R.id.et_phone, "13900000006");
            type(bind, R.id.et_code, sendCode(bind, R.id.tv_send_code, "13900000006"));
            bind.findViewById(R.id.btn_bind).performClick();
            Activity address = TestHost.next(bind);
            TestHost.await(() -> address.findViewById(R.id.btn_ok).isEnabled());
            address.findViewById(R.id.btn_ok).performClick();
            assertTrue(TestHost.next(address) instanceof MainActivity);
            assertEquals("13900000006", BaseUtil.getUserInfo().getMobile_phone());

            BaseUtil.exitLogin(RuntimeEnvironment.getApplication(), false);
            // The same openid is now bound to the registered mobile, so a second QQ login goes
            // straight to the main screen.
            Activity again = qqLogin();
            assertTrue(TestHost.next(again) instanceof MainActivity);
            assertEquals("13900000006", BaseUtil.getUserInfo().getMobile_phone());
        } finally {
            System.clearProperty("qq.openid");
        }
    }

    @Test
    public void weChatLoginHandsTheAuthCodeOnAndItsTokenRequestFailsIntoTheAppsHandling() {
        agreedStart();
        Application app = RuntimeEnvironment.getApplication();
        // installWeChat lets the login intent resolve to a WeChat package instead of failing for a
        // missing app.
        TestHost.installWeChat();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.iv_login_wx).performClick();
        // The SDK starts WeChat through the application context, so the request is read from the
        // application's shadow and not from the activity's.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

        // The answer WeChat would send back is built here: an auth response with a code and the
        // state the app's request uses, packed into a bundle with the token key the SDK reads.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "wx-auth-code";
        resp.state = "diandi_wx_login";
        Bundle answer = new Bundle();
        resp.toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = answer;
        ShadowToast.reset();
        // MMessageActV2.send starts the app's entry activity through the application; that
        // recorded intent is then used to build WXEntryActivity.
        MMessageActV2.send(app, args);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // The entry screen finishes itself. The token request that follows fails, and this shows
        // up only as the server-error toast, with no login made.
        assertTrue(entry.isFinishing());
        awaitToast("服务器数据异常,请稍后再试!");
        assertFalse(BaseUtil.isLogin());
    }

    @Test
    public void registeringByMobileAndRegionLogsTheNewAccountInAndOffersCertification() {
        // The region screen reads the location, so coarse location is granted before registration
        // reaches it.
        TestHost.grant(Manifest.permission.ACCESS_COARSE_LOCATION);
        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_mine).performClick();
        TestHost.settle();
        main.findViewById(R.id.iv_user_img).performClick();
        Activity login = TestHost.next(main);
        login.findViewById(R.id.tv_registe).performClick();
        Activity registe = TestHost.next(login);

        type(registe, R.id.et_phone, "13900000007");
        type(registe, R.id.et_code, sendCode(registe, R.id.tv_send_code, "13900000007"));
        ((CheckBox) registe.findViewById(R.id.cb_check)).setChecked(true);
        registe.findViewById(R.id.tv_next).performClick();
        Activity address = TestHost.next(registe);
        TestHost.await(() -> address.findViewById(R.id.btn_ok).isEnabled());
        address.findViewById(R.id.btn_ok).performClick();

        Activity home = TestHost.next(address);
        // shown() waits for the certification offer dialog that the home screen shows after a new
        // account logs in.
        Dialog offer = shown(AuthDialog.class);
        assertEquals("13900000007", BaseUtil.getUserInfo().getMobile_phone());
        offer.findViewById(R.id.tv_go_auth).performClick();
        assertTrue(TestHost.next(home) instanceof AuthStep1Activity);
    }

    @Test
    public void aForgottenPasswordIsResetBySmsAndOnlyTheNewOneLogsIn() {
        TestHost.backend();
        Activity find = Robolectric.buildActivity(FindPswActivity.class).setup().get();
        // The account is found by user name, but the code goes to the mobile the account has on
        // file, which is the number sendCode watches.
        type(find, R.id.et_username, "findbuyer");
        type(find, R.id.et_code, sendCode(find, R.id.tv_get_security_code, "13800000004"));
        find.findViewById(R.id.tv_next).performClick();
        Activity login = newPassword(TestHost.next(find), "newpass8");

        ShadowToast.reset();
        // The old password must now be refused with the error toast; the login screen stays open
        // for the second attempt.
        passwordLogin(login, "findbuyer", "abc123");
        awaitToast("账号或密码错误");
        passwordLogin(login, "findbuyer", "newpass8");
        // The login screen finishes on success, and the stored user then carries the account's
        // mobile.
        TestHost.await(login::isFinishing);
        assertEquals("13800000004", BaseUtil.getUserInfo().getMobile_phone());
    }

    @Test
    public void theSettingsChangeThePasswordAfterTheOwnPhoneIsConfirmed() {
        // TestLogin.as logs the account in before the main screen is built, so its mine tab opens
        // as logged in.
        TestLogin.as("pswbuyer", "abc123");
        Activity settings = openSettings(startMain());
        settings.findViewById(R.id.ll_edit_psw).performClick();
        Activity confirm = TestHost.next(settings);
        // The confirm screen prefills the account's own phone, and the code is sent to that
        // number.
        assertEquals("13800000005", text(confirm, R.id.et_tel));
        type(confirm, R.id.et_code, sendCode(confirm, R.id.tv_get_security_code, "13800000005"));
        confirm.findViewById(R.id.tv_next).performClick();
        Activity login = newPassword(TestHost.next(confirm), "newpass9");
        // Saving a new password logs the user out before the login screen opens.
        assertFalse(BaseUtil.isLogin());

        passwordLogin(login, "pswbuyer", "newpass9");
        TestHost.await(login::isFinishing);
        assertEquals("13800000005", BaseUtil.getUserInfo().getMobile_phone());
    }

    @Test
    public void aCompanyIsCertifiedWithAnUploadedLicenceAndTheMineTabShowsItUnderReview() throws Exception {
        TestLogin.as("certbuyer", "abc123");
        TestHost.grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity main = startMain();
        main.findViewById(R.id.main_radio_mine).performClick();
        // The certify link appears only after the mine tab has loaded an uncertified account.
        TestHost.await(() -> main.findViewById(R.id.tv_go_auth).isShown());
        main.findViewById(R.id.tv_go_auth).performClick();
        Activity step1 = TestHost.next(main);
        // Tapping the company option picks the company kind of certification before moving on.
        step1.findViewById(R.id.iv_company).performClick();
        step1.findViewById(R.id.tv_next).performClick();
        Activity step2 = TestHost.next(step1);

        step2.findViewById(R.id.iv_company_img).performClick();
        // The picture dialog's album entry makes the screen ask for ACTION_PICK, answered below
        // with a file the test writes.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        Intent pick = shadowOf(step2).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File licence = new File(RuntimeEnvironment.getApplication().getCacheDir(), "licence.png");
        // ImageIO on the JVM writes a 16×16 RGB PNG into the app's cache directory to stand as the
        // licence picture.
        ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "png", licence);
        shadowOf(step2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(licence)));
        // The upload is finished once the latest dialog is a LoadingDialog that has closed. If
        // another dialog is the latest one, the wait goes on.
        TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog && !ShadowDialog.getLatestDialog().isShowing());
        type(step2, R.id.et_company_name, "余杭建材商行");
        type(step2, R.id.et_user_name, "王五");
        step2.findViewById(R.id.tv_submit).performClick();

        Activity ok = TestHost.next(step2);
        assertTrue(text(ok, R.id.tv_tips).contains("1-3个工作日"));
        ok.findViewById(R.id.tv_complete).performClick();
        FragmentActivity home = (FragmentActivity) TestHost.next(ok);
        home.findViewById(R.id.main_radio_mine).performClick();
        TestHost.await(() -> TestHost.shows(home.getWindow().getDecorView(), "认证审核中"));
        assertEquals("余杭建材商行", BaseUtil.getUserInfo().company_name);
        // The stored licence is an upload path on the backend's base URL, so the picked file was
        // sent and its URL saved to the user info.
        assertTrue(BaseUtil.getUserInfo().zhizhao.startsWith(Backend.BASE_URL + "img/upload_"));
    }

    @Test
    public void anInviterCodeIsBoundFromTheSettingsAndAnUnknownOneIsRefused() {
        TestLogin.as("setbuyer", "abc123");
        FragmentActivity settings = (FragmentActivity) openSettings(startMain());
        settings.findViewById(R.id.tv_inviter_name).performClick();
        Fragment dialog = dialogFragment(settings, BindInviterDialog.class);
        ShadowToast.reset();
        ((EditText) dialog.requireView().findViewById(R.id.et_leader_code)).setText("NOSUCH");
        dialog.requireView().findViewById(R.id.tv_confirm).performClick();
        awaitToast("邀请码不存在");
        assertTrue(dialog.isAdded());

        ((EditText) dialog.requireView().findViewById(R.id.et_leader_code)).setText("DEMO01");
        dialog.requireView().findViewById(R.id.tv_confirm).performClick();
        // A known code replaces the inviter name on the settings screen, and a success toast
        // follows.
        TestHost.await(() -> text(settings, R.id.tv_inviter_name).equals("演示建材有限公司"));
        awaitToast("绑定成功");
    }

    @Test
    public void theSettingsDialogsShownWhileTheScreenIsRecreatedComeBack() {
        TestLogin.as("setbuyer", "abc123");
        ActivityController<UserSettingActivity> settings =
                Robolectric.buildActivity(UserSettingActivity.class, new Intent().putExtra("inviter", "")).setup();
        settings.get().findViewById(R.id.tv_inviter_name).performClick();
        dialogFragment(settings.get(), BindInviterDialog.class);
        // recreate() destroys and rebuilds the activity. dialogFragment then searches the new
        // instance's fragment manager, so it passes only if the fragment comes back with a view.
        settings.recreate();
        dialogFragment(settings.get(), BindInviterDialog.class);

        settings.get().findViewById(R.id.ll_logoff).performClick();
        dialogFragment(settings.get(), CommDialog.class);
        settings.recreate();
        dialogFragment(settings.get(), CommDialog.class);
    }

    @Test
    public void theSettingsClearTheCacheCallTheManagerForDeletionAndLogOut() throws Exception {
        TestLogin.as("setbuyer", "abc123");
        TestHost.grant(Manifest.permission.CALL_PHONE);
        Activity fresh = Robolectric.buildActivity(UserSettingActivity.class, new Intent().putExtra("inviter", "")).setup().get();
        // A fresh settings screen with an empty cache shows 0.00KB. Clearing it then toasts at
        // once, so no await is used.
        assertEquals("0.00KB", text(fresh, R.id.tv_storage_size));
        ShadowToast.reset();
        fresh.findViewById(R.id.ll_clear_storage).performClick();
        assertEquals("当前缓存为空", ShadowToast.getTextOfLatestToast());
        File cached = new File(Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication()), "cached.0");
        // 4096 bytes in Glide's photo cache directory give the next settings screen a non-zero
        // size to show.
        Files.write(cached.toPath(), new byte[4096]);
        FragmentActivity main = startMain();
        FragmentActivity settings = (FragmentActivity) openSettings(main);

        assertFalse(text(settings, R.id.tv_storage_size).equals("0.00KB"));
        settings.findViewById(R.id.ll_clear_storage).performClick();
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the clear shows a ProgressDialog. It closes after main-looper time passes, so
        // the looper is advanced by 1500 ms before the check.
        Dialog clearing = shown(ProgressDialog.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(clearing.isShowing());

        settings.findViewById(R.id.ll_logoff).performClick();
        // Confirming deletion places a call and does not delete anything in the app. CALL_PHONE
        // was granted so that ACTION_CALL is started rather than dropped.
        dialogFragment(settings, CommDialog.class).requireView().findViewById(R.id.tv_ok).performClick();
        Intent call = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13550000002", call.getDataString()); // setbuyer's account manager (seed.json)

        settings.findViewById(R.id.tv_logout).performClick();
        // Confirming logout opens the login screen and clears the login. The main screen still
        // open behind it must then show its logged-out entry.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestHost.next(settings) instanceof LoginActivity);
        assertFalse(BaseUtil.isLogin());
        TestHost.await(() -> TestHost.shows(main.getWindow().getDecorView(), "登录/注册"));
    }

    @Test
    public void loginChecksItsFieldsTheAgreementAndUsesEachSmsCodeOnce() {
        TestHost.backend();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView button = login.findViewById(R.id.tv_login);
        // A 10-digit mobile keeps the button off even with a 6-digit code, and a 5-digit code does
        // the same with an 11-digit mobile.
        type(login, R.id.et_username, "1380000000");
        type(login, R.id.et_pwd, "123456");
        assertFalse(button.isEnabled());
        type(login, R.id.et_username, "13800000000");
        type(login, R.id.et_pwd, "12345");
        assertFalse(button.isEnabled());
        type(login, R.id.et_pwd, "123456");
        assertTrue(button.isEnabled());
        ShadowToast.reset();
        button.performClick();
        // The fields are valid but the agreement box is unticked, so the click only toasts at
        // once.
        assertEquals("请先阅读勾选协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.tv_login_change).performClick();
        // In the other mode, reached by tv_login_change, even a one-character name and password
        // turn the button on. The second tap switches back.
        type(login, R.id.et_username, "d");
        type(login, R.id.et_pwd, "1");
        assertTrue(button.isEnabled());
        login.findViewById(R.id.tv_login_change).performClick();

        type(login, R.id.et_username, "13800000000");
        String code = sendCode(login, R.id.tv_send_code, "13800000000");
        // The wrong code is chosen so that it always differs from the real one, whichever of the
        // two the backend issued.
        type(login, R.id.et_pwd, code.equals("111111") ? "222222" : "111111");
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        ShadowToast.reset();
        button.performClick();
        awaitToast("验证码错误");
        type(login, R.id.et_pwd, code);
        button.performClick();
        TestHost.await(login::isFinishing);

        // A fresh login screen with the code already used is refused, so each SMS code logs in
        // once.
        Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(again, R.id.et_username, "13800000000");
        type(again, R.id.et_pwd, code);
        ((CheckBox) again.findViewById(R.id.cb_check)).setChecked(true);
        ShadowToast.reset();
        again.findViewById(R.id.tv_login).performClick();
        awaitToast("验证码错误");

        // The edit screen is opened directly with the extras it expects. A 5-character password is
        // refused with the 6 to 20 length toast.
        Activity edit = Robolectric.buildActivity(PswEditActivity.class, new Intent()
                .putExtra("mobile", "13800000004").putExtra("code", "000000").putExtra("type", 1)).setup().get();
        type(edit, R.id.et_psw, "12345");
        ShadowToast.reset();
        edit.findViewById(R.id.tv_confirm_edit).performClick();
        awaitToast("密码长度为6-20位");
    }

    /**
     * Saves the agreement flag before MainActivity is built, so its start runs as for a user who
     * already accepted.
     */
    private static FragmentActivity startMain() {
        TestHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The agreement was accepted on an earlier start: the app initialises its SDKs (WeChat, QQ) as it does then. */
    private static void agreedStart() {
        TestHost.backend();
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        ((BaseApplication) RuntimeEnvironment.getApplication()).delayInit();
    }

    private static Activity openSettings(FragmentActivity main) {
        main.findViewById(R.id.main_radio_mine).performClick();
        // settle lets the mine tab lay out before its settings icon is tapped.
        TestHost.settle();
        main.findViewById(R.id.iv_setting).performClick();
        return TestHost.next(main);
    }

    /**
     * Ticks the agreement and taps QQ, then returns the login screen so the caller can follow what
     * it starts next.
     */
    private static Activity qqLogin() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.iv_login_qq).performClick();
        return login;
    }

    /** Sets a new password on PswEditActivity and confirms its notice; the login screen it opens. */
    private static Activity newPassword(Activity edit, String password) {
        type(edit, R.id.et_psw, password);
        edit.findViewById(R.id.tv_confirm_edit).performClick();
        // The notice that confirms the change must be accepted before the login screen opens.
        alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return TestHost.next(edit);
    }

    private static void passwordLogin(Activity login, String user, String password) {
        // A tag of "0" marks the other mode, and one tap switches to password mode. The tag check
        // keeps a second call on the same screen from switching back.
        if ("0".equals(login.findViewById(R.id.tv_login_change).getTag())) {
            login.findViewById(R.id.tv_login_change).performClick();
        }
        type(login, R.id.et_username, user);
        type(login, R.id.et_pwd, password);
        ((CheckBox) login.findViewById(R.id.cb_check)).setChecked(true);
        login.findViewById(R.id.tv_login).performClick();
    }

    /** Taps the screen's send-code button and reads the code the stand-in's SMS gateway sent, once the screen has its answer. */
    private static String sendCode(Activity screen, int button, String mobile) {
        // The code stored before the tap is kept, so the wait ends only when a new code has been
        // recorded for this mobile.
        String before = TestHost.backend().smsCode(mobile);
        screen.findViewById(button).performClick();
        TestHost.await(() -> !Objects.equals(TestHost.backend().smsCode(mobile), before));
        // settle lets the screen handle the send answer, such as its countdown, before the caller
        // types the code.
        TestHost.settle();
        return TestHost.backend().smsCode(mobile);
    }

    private static AlertDialog alert() {
        return (AlertDialog) shown(AlertDialog.class);
    }

    /** The last dialog of the type that is showing, once there is one. */
    private static Dialog shown(Class<? extends Dialog> type) {
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        Dialog[] shown = new Dialog[1];
        TestHost.await(() -> {
            // The loop keeps the last showing dialog of the type, so a newer dialog wins over an
            // older one still open.
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (type.isInstance(d) && d.isShowing()) {
                    shown[0] = d;
                }
            }
            return shown[0] != null;
        });
        return shown[0];
    }

    private static Fragment dialogFragment(FragmentActivity activity, Class<? extends Fragment> type) {
        Fragment[] found = new Fragment[1];
        TestHost.await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment counts only once its view exists, so callers can use requireView() on
                // the result.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void awaitToast(String text) {
        // Only the latest toast is compared, which is why callers reset toasts before the action
        // they wait on.
        TestHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
