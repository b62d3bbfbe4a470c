/*
 * Walks the short-video screens under Robolectric against the backend's video API: the feeds, the
 * player and its comment, share, report and goods sheets, author profiles, search, the follow
 * lists, publishing, deleting, the user profile and comment notices. Most tests log in as the demo
 * user, then reach the video screens by taps through started() and videoMain(), which set a device
 * location, skip the agreement and wait for the saved app config. Lists are searched by shown text
 * through find, which scrolls every adapter position into view. Sheets are found by fragment tag
 * or class, since they are DialogFragments kept across recreation.
 */
package com.evrotec.lovebuildingmaterials.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.evrotec.lovebuildingmaterials.TestHost.await;
import static com.evrotec.lovebuildingmaterials.TestHost.settle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.TestHost;
import com.evrotec.lovebuildingmaterials.TestLogin;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoCommentMsgActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoFollowListActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoHomeFragment;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoMainActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoMeTabFragment;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoMyFollowActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoPlayListActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoPublishActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoSearchActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoUserCenterActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoUserCompleteActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoUserEditInfoActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoUserEditInfoDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog.VideoBindProductDialog;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog.VideoReportDialog;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog.VideoShareDialog;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoUserBean;
import com.evrotec.lovebuildingmaterials.managers.AmapManager;
import com.evrotec.lovebuildingmaterials.utils.FileUtil;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import backend.Backend;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The short-video screens against the backend stand-in's video API (names from stubs/backend/seed.json). */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {
    /**
     * A comma-separated device location in the same field order as the one TruckJobsTest sets;
     * started() puts it into amap.location.
     */
    private static final String HANGZHOU = "30.2775,120.1380,杭州市,浙江省杭州市西湖区文三路,浙江省,西湖区,330106";

    /** The device settings a test set are unset again: the next test's devices start unavailable. */
    @After
    public void unsetDevices() {
        // Clears both properties so a later test starts with no location and no recorded clip.
        System.clearProperty("amap.location");
        System.clearProperty("camera.file");
    }

    @Test
    public void watchTheRecommendVipAndSameCityFeedsAndPlayAVideo() {
        // Reached by taps, so the location is saved and the feeds can ask for the same-city list.
        FragmentActivity video = videoMain();
        // The three feed fragments are found by their type argument before any tab is chosen, so
        // their lists can be held and checked later.
        Fragment recommend = tab(video, 0), vip = tab(video, 1), region = tab(video, 2);
        await(() -> lists(list(recommend), "石膏板吊顶实拍"));
        assertTrue(lists(list(recommend), "螺纹钢到货验收"));
        // The feed's load leaves STS data in preferences; the check needs only the "STS." text in
        // it.
        assertTrue(SharedPreferencesUtil.getData(video, "SP_VIDEO_STS_DATA", "").toString().contains("STS."));

        // Choosing a tab loads its feed, which must list the second video but not the first.
        selectTab(video, 1);
        await(() -> lists(list(vip), "螺纹钢到货验收"));
        assertFalse(lists(list(vip), "石膏板吊顶实拍"));
        selectTab(video, 2);
        await(() -> lists(list(region), "螺纹钢到货验收"));
        assertFalse(lists(list(region), "石膏板吊顶实拍"));
        // The same-city feed shows a distance in km on its rows.
        assertTrue(lists(list(region), "km"));

        // Plays the first video; its cover hides when the player shows the video.
        Activity player = play(video, recommend, "石膏板吊顶实拍");
        await(() -> player.findViewById(R.id.img_thumb).getVisibility() == View.GONE);
        assertTrue(TestHost.shows(player.getWindow().getDecorView(), "装修小李"));
        // The player records the played video's id, "2", as the last one played.
        await(() -> "2".equals(SharedPreferencesUtil.getData(player, "SP_VIDEO_LAST_ALLPLAY_ID", "")));

        // The home page's video cards open the player too.
        FragmentActivity main = started();
        // The title is read from the first home card, so the check does not rest on which video
        // comes first.
        RecyclerView cards = main.findViewById(R.id.recyclerview_video);
        await(() -> cards.getChildCount() > 0);
        String title = ((TextView) cards.getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        cards.getChildAt(0).performClick();
        Activity fromHome = TestHost.next(main);
        assertTrue(fromHome instanceof VideoPlayListActivity);
        await(() -> TestHost.shows(fromHome.getWindow().getDecorView(), title));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void likeCommentOnAndReplyInAVideo() {
        // Logged in, since liking, commenting and reporting need a session.
        TestLogin.asDemo();
        FragmentActivity player = openPlayer("螺纹钢到货验收");
        CheckedTextView zan = player.findViewById(R.id.tv_zan);
        settle();
        // count turns a label that is not all digits into 0: "12" expects "13" after the tap, a
        // word label expects "1".
        int likes = count(zan.getText().toString());
        zan.performClick();
        await(zan::isChecked);
        assertEquals(String.valueOf(likes + 1), zan.getText().toString());

        player.findViewById(R.id.tv_comment).performClick();
        // The comment sheet is the DialogFragment tagged commentDialog.
        DialogFragment comments = dialog(player, "commentDialog");
        await(() -> lists(comments.requireView().findViewById(R.id.recycleview), "这批钢筋规格齐全吗"));
        // On a 360x640 dp screen the 说点什么... box shows on the sheet, below the list.
        View box = comments.requireView().findViewById(R.id.tv_comment);
        // getGlobalVisibleRect is true only when part of the box is on screen, which the 640 dp
        // height of this test is chosen to check.
        assertTrue(box.getGlobalVisibleRect(new Rect()));
        box.performClick();
        // The box opens replyDialog with no comment chosen; tapping a comment row then opens the
        // same dialog as a reply to that comment.
        send(dialog(player, "replyDialog"), "现货有多少吨");
        await(() -> lists(comments.requireView().findViewById(R.id.recycleview), "现货有多少吨"));
        row(comments.requireView().findViewById(R.id.recycleview), "这批钢筋规格齐全吗").performClick();
        send(dialog(player, "replyDialog"), "规格齐全，欢迎来看货");
        await(() -> lists(comments.requireView().findViewById(R.id.recycleview), "规格齐全，欢迎来看货"));
        // The total label counts the comments, now including both sent here.
        assertTrue(TestHost.shows(comments.requireView().findViewById(R.id.tv_total_num), "条评论"));
        comments.dismiss();

        // Share to a WeChat chat: the WeChat app (installed, the SDK set up as after the agreement) gets the video's page.
        TestHost.installWeChat();
        ((com.evrotec.lovebuildingmaterials.base.BaseApplication) RuntimeEnvironment.getApplication()).delayInit();
        // delayInit runs after installing WeChat, so the SDK is set up while the app is present.
        player.findViewById(R.id.tv_share).performClick();
        shareDialog(player).requireView().findViewById(R.id.share_wx).performClick();
        android.app.Application app = RuntimeEnvironment.getApplication();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent wx = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        // The SDK passes the page link and description as extras; the link ends with the video's
        // share page for topic 1.
        assertTrue(wx.getStringExtra("_wxwebpageobject_webpageUrl").endsWith("video/share?topic_id=1"));
        assertEquals("螺纹钢到货验收", wx.getStringExtra("_wxobject_description"));

        // Save the clip: the downloader fetches it and the app copies it into the gallery.
        player.findViewById(R.id.tv_share).performClick();
        // The download item fetches the clip and copies it into the gallery before toasting 下载完成.
        shareDialog(player).requireView().findViewById(R.id.share_download).performClick();
        await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        org.robolectric.shadows.ShadowContentResolver gallery = shadowOf(app.getContentResolver());
        // The first insert is the gallery entry, with the video/mp4 type.
        assertEquals("video/mp4", gallery.getInsertStatements().get(0).getContentValues().getAsString("mime_type"));
        // Shown to other apps only once the copy is written.
        assertEquals(Integer.valueOf(0), gallery.getUpdateStatements().get(0).getContentValues().getAsInteger("is_pending"));

        // Report it: the sheet lists the reasons the app fetched at its start; the chosen one is sent and kept.
        player.findViewById(R.id.tv_share).performClick();
        shareDialog(player).requireView().findViewById(R.id.share_report).performClick();
        // The report sheet opens from the share sheet; its reasons were fetched when the app
        // started.
        DialogFragment report = dialogOf(player, VideoReportDialog.class);
        row(report.requireView().findViewById(R.id.recycleview), "虚假广告").performClick();
        report.requireView().findViewById(R.id.tv_ok).performClick();
        await(() -> "举报成功，我们会尽快处理".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theShareReportAndReplySheetsShownWhileThePlayerIsRecreatedComeBack() {
        TestLogin.asDemo();
        FragmentActivity video = videoMain();
        Fragment feed = tab(video, 0);
        row(list(feed), "螺纹钢到货验收").performClick();
        // The controller is kept, not just the activity, so recreate can be called on it.
        ActivityController<VideoPlayListActivity> player =
                Robolectric.buildActivity(VideoPlayListActivity.class, shadowOf(video).getNextStartedActivity()).setup();
        await(() -> TestHost.shows(player.get().getWindow().getDecorView(), "螺纹钢到货验收"));
        settle();

        // Each sheet is opened, then the player is recreated, and the same sheet must be found
        // again on the new activity.
        player.get().findViewById(R.id.tv_share).performClick();
        shareDialog(player.get());
        player.recreate();
        // Dismissed so the next tap opens a fresh share sheet.
        shareDialog(player.get()).dismiss();

        player.get().findViewById(R.id.tv_share).performClick();
        shareDialog(player.get()).requireView().findViewById(R.id.share_report).performClick();
        dialogOf(player.get(), VideoReportDialog.class);
        player.recreate();
        dialogOf(player.get(), VideoReportDialog.class);

        player.get().findViewById(R.id.tv_comment).performClick();
        // The comment sheet's box opens the reply dialog, the third sheet to survive recreation.
        dialog(player.get(), "commentDialog").requireView().findViewById(R.id.tv_comment).performClick();
        dialog(player.get(), "replyDialog");
        player.recreate();
        dialog(player.get(), "replyDialog");
    }

    @Test
    public void openTheGoodsShownInAVideo() {
        TestLogin.asDemo();
        // This seeded video has two goods bound.
        FragmentActivity player = openPlayer("水泥砂浆配比讲解");
        TextView total = player.findViewById(R.id.tv_totalnum);
        // The label shows the goods count in full-width parentheses.
        await(() -> total.getText().toString().contains("（2）"));

        total.performClick();
        DialogFragment goods = dialog(player, "openGoodsComment");
        assertTrue(TestHost.shows(goods.requireView(), "共2件商品"));
        row(goods.requireView().findViewById(R.id.recycleview), "M10 干混砌筑砂浆").performClick();

        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(ProductDialogActivity.class.getName(), next.getComponent().getClassName());
        // ProductDialogActivity gets the tapped goods' id, 102.
        assertEquals("102", next.getStringExtra("product_id"));
    }

    @Test
    public void followAnAuthorSeeTheProfileListsAndPhone() {
        TestLogin.asDemo();
        FragmentActivity player = openPlayer("螺纹钢到货验收");
        View follow = player.findViewById(R.id.iv_follow);
        // The follow button shows only while the author is not followed and hides once he is.
        await(follow::isShown);
        follow.performClick();
        await(() -> !follow.isShown());

        player.findViewById(R.id.tv_user_nick_name).performClick();
        Activity author = TestHost.next(player);
        assertTrue(author instanceof VideoUserCenterActivity);
        await(() -> TestHost.shows(author.getWindow().getDecorView(), "二十年钢材批发"));
        TextView relation = author.findViewById(R.id.tv_all_follow);
        // The author already follows the demo user, so following him makes the relation mutual.
        assertEquals("互相关注", relation.getText().toString());
        // Granted before the tap, so the confirm dialog's OK goes on to the dial intent.
        TestHost.grant(Manifest.permission.CALL_PHONE);
        author.findViewById(R.id.tv_call).performClick();
        dialogOf((FragmentActivity) author, CommDialog.class).requireView().findViewById(R.id.tv_ok).performClick();
        // The dial intent carries the author's phone as a tel: URI.
        assertEquals("tel:13900000901", shadowOf(author).getNextStartedActivity().getData().toString());

        // Tapping the mutual label unfollows; the button then offers 回关 as the author still
        // follows back.
        author.findViewById(R.id.tv_all_follow).performClick();
        TextView unfollow = author.findViewById(R.id.tv_unfollow);
        await(() -> "回关".equals(unfollow.getText().toString()));

        // The fans list shows the followers with each row's own follow state.
        author.findViewById(R.id.tv_fans).performClick();
        Activity lists = TestHost.next(author);
        assertTrue(lists instanceof VideoFollowListActivity);
        await(() -> lists(lists.findViewById(R.id.recycleview), "装修小李"));
        RecyclerView fans = lists.findViewById(R.id.recycleview);
        assertTrue(TestHost.shows(row(fans, "装修小李"), "已关注"));
        // Tapped twice: first unfollow, then follow again. "已关注" contains "关注", so the unfollowed
        // state is checked as 关注 shown and 已关注 absent.
        row(fans, "装修小李").findViewById(R.id.tv_follow).performClick();
        await(() -> TestHost.shows(row(fans, "装修小李"), "关注") && !TestHost.shows(row(fans, "装修小李"), "已关注"));
        row(fans, "装修小李").findViewById(R.id.tv_follow).performClick();
        await(() -> TestHost.shows(row(fans, "装修小李"), "已关注"));
    }

    @Test
    public void searchVideosByKeywordAndTag() {
        TestLogin.asDemo();
        FragmentActivity video = videoMain();
        // The search bar opens VideoSearchActivity, whose tags come from the backend.
        video.findViewById(R.id.rlt_search).performClick();
        Activity search = TestHost.next(video);
        assertTrue(search instanceof VideoSearchActivity);
        await(() -> lists(search.findViewById(R.id.recycleview_tag), "装修案例"));

        // A tag lists only its own videos: the building-site tag has one but not the other.
        row(search.findViewById(R.id.recycleview_tag), "施工现场").performClick();
        RecyclerView found = search.findViewById(R.id.recycleview);
        await(() -> lists(found, "螺纹钢到货验收"));
        assertFalse(lists(found, "石膏板吊顶实拍"));

        // The found list is reused for the keyword search, so its results replace those of the
        // tag.
        search.findViewById(R.id.iv_clear).performClick();
        ((EditText) search.findViewById(R.id.et_search)).setText("吊顶");
        // The search view sends the keyword typed above.
        search.findViewById(R.id.tv_search).performClick();
        await(() -> lists(found, "石膏板吊顶实拍"));
        assertFalse(lists(found, "螺纹钢到货验收"));
    }

    @Test
    public void watchTheVideosOfThePeopleIFollow() {
        TestLogin.asDemo();
        FragmentActivity video = videoMain();
        // tv_follow on the video home opens the videos of the people the user follows.
        video.findViewById(R.id.tv_follow).performClick();
        Activity mine = TestHost.next(video);
        assertTrue(mine instanceof VideoMyFollowActivity);
        RecyclerView followed = mine.findViewById(R.id.recycleview);
        await(() -> lists(followed, "石膏板吊顶实拍"));
        // Only followed authors' videos are listed.
        assertFalse(lists(followed, "水泥砂浆配比讲解"));

        row(followed, "石膏板吊顶实拍").performClick();
        Activity player = TestHost.next(mine);
        assertTrue(player instanceof VideoPlayListActivity);
        await(() -> TestHost.shows(player.getWindow().getDecorView(), "装修小李"));
    }

    @Test
    public void publishARecordedClipWithTitleCoverTagAndPlace() throws Exception {
        TestLogin.asDemo();
        started();
        // A short file in the cache directory that begins like an MP4 header stands as the
        // recorded clip.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "recorded.mp4");
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 1, 2, 3, 4});
        // The recorded clip is offered through the camera.file property, cleared again in
        // unsetDevices.
        System.setProperty("camera.file", clip.getPath());
        // The config extra points beside the clip, the video param is a default AliyunVideoParam,
        // and mVideoType is 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishActivity.class)
                .putExtra(VideoPublishActivity.KEY_PARAM_CONFIG, clip.getPath() + ".json")
                .putExtra(VideoPublishActivity.KEY_PARAM_VIDEO_PARAM, new AliyunVideoParam())
                .putExtra("mVideoType", 3);
        // Built directly with the extras a recording screen would pass.
        FragmentActivity publish = Robolectric.buildActivity(VideoPublishActivity.class, intent).setup().get();

        ((EditText) publish.findViewById(R.id.et_video_title)).setText("新到的石膏板");
        publish.findViewById(R.id.rlt_select_cover).performClick();
        // The cover picker is started for a result after the tap, so the test waits for it.
        await(() -> shadowOf(publish).peekNextStartedActivityForResult() != null);
        Intent pick = shadowOf(publish).peekNextStartedActivityForResult().intent;
        // The device's video decoder: the composed clip's first frame.
        ShadowMediaMetadataRetriever.addFrame(pick.getStringExtra("vidseo_path"), 0, Bitmap.createBitmap(48, 64, Bitmap.Config.ARGB_8888));
        // The cover screen reads the frame registered for the intent's vidseo_path and finishes
        // with RESULT_OK.
        Activity cover = TestHost.next(publish);
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        // The result is delivered by hand, since the cover screen and the publish screen are
        // separate Robolectric activities.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, shadowOf(cover).getResultIntent());
        publish.findViewById(R.id.tv_tag).performClick();
        Activity tags = TestHost.next(publish);
        await(() -> lists(tags.findViewById(R.id.recycleview), "装修案例"));
        row(tags.findViewById(R.id.recycleview), "装修案例").performClick();
        await(() -> lists(publish.findViewById(R.id.recyclerview_tag), "装修案例"));
        publish.findViewById(R.id.rlt_location).performClick();
        Activity places = TestHost.next(publish);
        RecyclerView poi = places.findViewById(R.id.recycleview);
        // Row 1 is tapped below, so at least two places must be listed.
        await(() -> poi.getAdapter().getItemCount() > 1);
        settle();
        poi.getChildAt(1).performClick();
        // The chosen place comes back to the publish screen, so its label is awaited.
        await(() -> !((TextView) publish.findViewById(R.id.tv_location)).getText().toString().isEmpty());

        publish.findViewById(R.id.rlt_bind_product).performClick();
        DialogFragment bind = dialogOf(publish, VideoBindProductDialog.class);
        row(bind.requireView().findViewById(R.id.recycleview), "M10 干混砌筑砂浆").performClick();
        bind.requireView().findViewById(R.id.tv_complete).performClick();
        // The label counts the bound goods.
        assertEquals("绑定了1件商品", ((TextView) publish.findViewById(R.id.tv_bind)).getText().toString());

        // Publishing opens VideoMainActivity, whose recommend feed lists the new video with its
        // tag shown as #tag#.
        publish.findViewById(R.id.btn_publish).performClick();
        Activity main = TestHost.next(publish);
        assertTrue(main instanceof VideoMainActivity);
        Fragment recommend = tab((FragmentActivity) main, 0);
        await(() -> lists(list(recommend), "新到的石膏板"));
        await(() -> lists(list(recommend), "#装修案例#"));
        Activity player = play((FragmentActivity) main, recommend, "新到的石膏板");
        // The played video shows one bound product in full-width parentheses.
        await(() -> ((TextView) player.findViewById(R.id.tv_totalnum)).getText().toString().contains("（1）"));
    }

    @Test
    public void deleteOneOfMyVideos() {
        TestLogin.asDemo();
        // One of the demo user's own videos, so its share sheet offers delete.
        FragmentActivity player = openPlayer("仓库盘点随手拍");
        player.findViewById(R.id.tv_share).performClick();
        shareDialog(player).requireView().findViewById(R.id.share_delete).performClick();
        DialogFragment confirm = dialogOf(player, CommDialog.class);
        confirm.requireView().findViewById(R.id.tv_ok).performClick();
        // The player drops the deleted video once the backend confirms the delete.
        await(() -> !TestHost.shows(player.getWindow().getDecorView(), "仓库盘点随手拍"));

        // A fresh video home reloads from the backend, which must no longer return it.
        Fragment recommend = tab(videoMain(), 0);
        await(() -> lists(list(recommend), "螺纹钢到货验收"));
        assertFalse(lists(list(recommend), "仓库盘点随手拍"));
    }

    @Test
    public void completeAndEditTheVideoProfile() throws Exception {
        TestLogin.asDemo();
        // Only the nickname is set; it is passed as the userinfo extra.
        VideoUserBean me = new VideoUserBean();
        me.setNick_name("张三");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUserCompleteActivity.class).putExtra("userinfo", me);
        Activity complete = Robolectric.buildActivity(VideoUserCompleteActivity.class, intent).setup().get();
        ((EditText) complete.findViewById(R.id.et_nickname)).setText("张三建材");
        ((EditText) complete.findViewById(R.id.et_desc)).setText("板材批发");
        TestHost.grant(Manifest.permission.CAMERA);
        // tv_change opens a dialog whose tv_picture item starts the gallery pick for a result.
        complete.findViewById(R.id.tv_change).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_picture).performClick();
        // The gallery answers a picture; the system's crop screen writes its crop where it was asked to.
        File picture = new File(complete.getCacheDir(), "portrait.jpg");
        Files.write(picture.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        // The pick must use ACTION_PICK.
        Intent pick = shadowOf(complete).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(complete).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // After the picture the app starts the crop screen with EXTRA_OUTPUT; the test writes the
        // crop under that name in FileUtil.creatBaseFile().
        Intent crop = shadowOf(complete).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(FileUtil.creatBaseFile(), output.getLastPathSegment()).toPath());
        // The toast count is kept so the crop result is checked to toast nothing.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(complete).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        complete.findViewById(R.id.tv_confim).performClick();
        await(complete::isFinishing);

        Activity center = myCenter();
        await(() -> TestHost.shows(center.getWindow().getDecorView(), "板材批发"));
        assertTrue(TestHost.shows(center.getWindow().getDecorView(), "张三建材"));

        // The edit screen gets the bean with the new nickname and a phone.
        me.setNick_name("张三建材");
        me.setMobile_phone("13800000000");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), VideoUserEditInfoActivity.class).putExtra("userinfo", me);
        Activity info = Robolectric.buildActivity(VideoUserEditInfoActivity.class, edit).setup().get();
        ((SwitchCompat) info.findViewById(R.id.sw_phone)).setChecked(true);
        // settle lets the work started by the switch finish before the next tap.
        settle();
        info.findViewById(R.id.tv_nickname).performClick();
        Activity nickname = TestHost.next(info);
        assertTrue(nickname instanceof VideoUserEditInfoDetailActivity);
        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("三哥板材");
        nickname.findViewById(R.id.tv_right).performClick();
        await(nickname::isFinishing);
        await(() -> TestHost.shows(info.getWindow().getDecorView(), "三哥板材"));
        info.findViewById(R.id.tv_phone).performClick();
        Activity phone = TestHost.next(info);
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13900001111");
        // The backend keeps the code it issued for each number, and smsCode reads it back once it
        // exists.
        phone.findViewById(R.id.tv_get_code).performClick();
        await(() -> TestHost.backend().smsCode("13900001111") != null);
        ((EditText) phone.findViewById(R.id.et_code)).setText(TestHost.backend().smsCode("13900001111"));
        phone.findViewById(R.id.tv_right).performClick();
        await(phone::isFinishing);
        await(() -> TestHost.shows(info.getWindow().getDecorView(), "13900001111"));

        Activity again = myCenter();
        await(() -> TestHost.shows(again.getWindow().getDecorView(), "三哥板材"));
        assertTrue(TestHost.shows(again.getWindow().getDecorView(), "板材批发"));
    }

    @Test
    public void readACommentNoticeAndOpenItsVideo() {
        TestLogin.asDemo();
        // The notices list comments on the demo user's videos.
        Activity notices = Robolectric.buildActivity(VideoCommentMsgActivity.class).setup().get();
        RecyclerView list = notices.findViewById(R.id.recycleview);
        await(() -> lists(list, "板子看着很平整"));
        assertTrue(lists(list, "装修小李"));
        assertTrue(lists(list, "评论了你的作品"));

        row(list, "板子看着很平整").performClick();
        FragmentActivity player = (FragmentActivity) TestHost.next(notices);
        assertTrue(player instanceof VideoPlayListActivity);
        await(() -> TestHost.shows(player.getWindow().getDecorView(), "我家仓库的多层板"));
        // The player opens the noticed comment.
        DialogFragment comment = dialog(player, "commentDialog");
        // The player opens the comment sheet on the noticed comment, so it is listed at once.
        assertTrue(lists(comment.requireView().findViewById(R.id.recycleview), "板子看着很平整"));

        // Once I delete that video its notice stays, and opening it says the video is gone.
        comment.dismiss();
        player.findViewById(R.id.tv_share).performClick();
        shareDialog(player).requireView().findViewById(R.id.share_delete).performClick();
        dialogOf(player, CommDialog.class).requireView().findViewById(R.id.tv_ok).performClick();
        await(() -> !TestHost.shows(player.getWindow().getDecorView(), "我家仓库的多层板"));
        // A fresh notices screen still lists the notice after its video is deleted.
        Activity again = Robolectric.buildActivity(VideoCommentMsgActivity.class).setup().get();
        row(again.findViewById(R.id.recycleview), "板子看着很平整").performClick();
        await(() -> "该视频已删除".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingAVideoProfileBeforeItsVideosArriveDoesNotCrash() {
        // The backend is kept, since the test locks on it below.
        Backend backend = TestHost.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUserCenterActivity.class).putExtra("user_id", "1");
        ActivityController<VideoUserCenterActivity> center = Robolectric.buildActivity(VideoUserCenterActivity.class, intent).setup();
        // Waits until the profile's video tab exists and its list has rows, so the refresh below
        // is a reload.
        await(() -> meTab(center.get()) != null && list(meTab(center.get())).getAdapter().getItemCount() > 0);
        settle();
        SmartRefreshLayout refresh = meTab(center.get()).requireView().findViewById(R.id.sw_refresh);
        // The stand-in answers under its lock: holding it plays a slow network, so the list asked
        // for by a pull-to-refresh is still on its way when the user goes back.
        synchronized (backend) {
            // The refresh request blocks on the backend's lock while the screen is paused, stopped
            // and destroyed.
            refresh.autoRefresh();
            await(() -> refresh.getState() == RefreshState.Refreshing);
            center.pause().stop().destroy();
        }
        // Outside the lock the late answer arrives on the destroyed screen; the test passes if
        // nothing throws.
        settle();
    }

    @Test
    public void theVideoScreensCheckWhatTheUserLeftOutOrGotWrong() {
        TestLogin.asDemo();
        FragmentActivity player = openPlayer("螺纹钢到货验收");
        player.findViewById(R.id.tv_comment).performClick();
        DialogFragment comments = dialog(player, "commentDialog");
        await(() -> lists(comments.requireView().findViewById(R.id.recycleview), "这批钢筋规格齐全吗"));
        comments.requireView().findViewById(R.id.tv_comment).performClick();
        // A reply of spaces is refused with a toast and nothing is sent.
        send(dialog(player, "replyDialog"), "   ");
        assertEquals("内容不能为空哦", ShadowToast.getTextOfLatestToast());

        // Built without the config extra; the title check comes first, then the tag check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPublishActivity.class)
                .putExtra(VideoPublishActivity.KEY_PARAM_VIDEO_PARAM, new AliyunVideoParam());
        Activity publish = Robolectric.buildActivity(VideoPublishActivity.class, intent).setup().get();
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("请输入视频标题", ShadowToast.getTextOfLatestToast());
        ((EditText) publish.findViewById(R.id.et_video_title)).setText("没有标签的视频");
        publish.findViewById(R.id.btn_publish).performClick();
        assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());

        Activity search = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        // An empty keyword is refused with a toast.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals("搜索关键字不能为空哦", ShadowToast.getTextOfLatestToast());

        VideoUserBean me = new VideoUserBean();
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), VideoUserEditInfoDetailActivity.class)
                .putExtra("userinfo", me).putExtra("type", "phone");
        // The detail screen in phone mode; the code 000000 was never issued for this number.
        Activity phone = Robolectric.buildActivity(VideoUserEditInfoDetailActivity.class, edit).setup().get();
        ((EditText) phone.findViewById(R.id.et_phone)).setText("13900002222");
        ((EditText) phone.findViewById(R.id.et_code)).setText("000000");
        // The backend refuses the code, and the screen stays open.
        phone.findViewById(R.id.tv_right).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.isFinishing());
    }

    @Test
    public void theCommentsClosedBeforeTheyArriveAndALikeOfAnotherComment() {
        TestLogin.asDemo();
        // Liked on another video: comment 12, whose id ends with this video's comment 2.
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "SP_VIDEO_COMMENT_IDS", "12,");
        FragmentActivity player = openPlayer("螺纹钢到货验收");
        player.findViewById(R.id.tv_comment).performClick();
        // Runs the pending show at once, so the sheet exists before its comments arrive.
        player.getSupportFragmentManager().executePendingTransactions();
        DialogFragment early = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("commentDialog");
        // Closed before the comments load; the player must survive the late answer.
        early.requireView().findViewById(R.id.iv_close).performClick();
        player.getSupportFragmentManager().executePendingTransactions();
        settle();
        assertFalse(player.isFinishing());

        player.findViewById(R.id.tv_comment).performClick();
        DialogFragment comments = dialog(player, "commentDialog");
        View comment = row(comments.requireView().findViewById(R.id.recycleview), "这批钢筋规格齐全吗");
        // The stored list "12," holds comment 12; comment 2 of this video must stay unliked, so a
        // stored id counts only when it matches the whole id.
        assertFalse(((android.widget.Checkable) comment.findViewById(R.id.btn_zan)).isChecked());
    }

    @Test
    public void loggedOutFollowAndCallOnlyOpenTheLogin() {
        // No login in this test: the follow and call taps must each open the login screen.
        TestHost.backend();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUserCenterActivity.class).putExtra("user_id", "901");
        Activity author = Robolectric.buildActivity(VideoUserCenterActivity.class, intent).setup().get();
        await(() -> TestHost.shows(author.getWindow().getDecorView(), "二十年钢材批发"));
        author.findViewById(R.id.tv_unfollow).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(author).getNextStartedActivity().getComponent().getClassName());
        author.findViewById(R.id.tv_call).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(author).getNextStartedActivity().getComponent().getClassName());
        // No request goes out without a session, so none comes back expired and opens the login again.
        settle();
        // The two gets emptied the queue; after settle it stays empty, so no request came back and
        // opened the login again.
        assertNull(shadowOf(author).getNextStartedActivity());
    }

    // ---- the host's clock, and the screens as the user reaches them ----



    /** MainActivity with a location fix (as the home tab gets it), then its video entry: VideoMainActivity. */
    private static FragmentActivity videoMain() {
        // Goes through the welcome screen, so the app config and the location are saved as in a
        // real start.
        FragmentActivity main = started();
        // Waits until the home tab has saved a location, which the video feeds need.
        await(() -> !SharedPreferencesUtil.getData(main, "SP_LOCATION", "").toString().isEmpty());
        main.findViewById(R.id.llt_video).performClick();
        Activity video = TestHost.next(main);
        assertTrue(video instanceof VideoMainActivity);
        return (FragmentActivity) video;
    }


    /** The app started (WelcomeActivity saves the app config) with the location permission granted and a fix set. */
    private static FragmentActivity started() {
        // A fresh backend for the video API calls of this test.
        TestHost.backend();
        // A new test is a new app process: the location manager singleton must not keep the last test's application.
        AmapManager.amapManager = null;
        // The location property must be set before the welcome screen starts the location manager.
        System.setProperty("amap.location", HANGZHOU);
        TestHost.grant(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isReadAgreement", true);
        SharedPreferencesUtil.saveData(RuntimeEnvironment.getApplication(), "isNavigator", true);
        // Both flags are true, so the welcome screen goes straight to MainActivity once it has
        // saved SP_BASE_CONFIG.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        await(() -> !SharedPreferencesUtil.getData(welcome, "SP_BASE_CONFIG", "").toString().isEmpty());
        Activity main = TestHost.next(welcome);
        assertTrue(main instanceof MainActivity);
        settle();
        TestHost.drainStarted();
        return (FragmentActivity) main;
    }

    /**
     * Searches the VideoHomeFragment's children for the one whose type argument matches the index:
     * 0 recommend, 1 recommendVIP, 2 region.
     */
    private static Fragment tab(FragmentActivity video, int index) {
        settle();
        for (Fragment f : video.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoHomeFragment) {
                // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
                String type = new String[]{"recommend", "recommendVIP", "region"}[index];
                for (Fragment t : f.getChildFragmentManager().getFragments()) {
                    if (t.getArguments() != null && type.equals(t.getArguments().getString("type"))) return t;
                }
            }
        }
        // Reached when no child fragment has the type.
        throw new AssertionError("no tab " + index);
    }

    private static void selectTab(FragmentActivity video, int index) {
        ((TabLayout) video.findViewById(R.id.tab_title)).getTabAt(index).view.performClick();
        // settle lets the chosen tab start its load.
        settle();
    }

    /** Taps the feed's card with this title: the player opens on it. */
    private static FragmentActivity play(FragmentActivity video, Fragment tab, String title) {
        // The title is awaited first, since find scrolls the list to bring the card into view.
        await(() -> lists(list(tab), title));
        row(tab.requireView().findViewById(R.id.recycleview), title).performClick();
        Activity player = TestHost.next(video);
        assertTrue(player instanceof VideoPlayListActivity);
        await(() -> TestHost.shows(player.getWindow().getDecorView(), title));
        settle();
        return (FragmentActivity) player;
    }

    /**
     * Reaches the player through the recommend feed of a fresh video home.
     */
    private static FragmentActivity openPlayer(String title) {
        FragmentActivity video = videoMain();
        return play(video, tab(video, 0), title);
    }

    /** My own video profile, as the player's avatar opens it on one of my videos. */
    private static Activity myCenter() {
        // Built directly with user_id "1", the same profile the leaving-profile test opens.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoUserCenterActivity.class).putExtra("user_id", "1");
        return Robolectric.buildActivity(VideoUserCenterActivity.class, intent).setup().get();
    }

    /** The row of a list that shows this text, once it does (scrolled into view). */
    private static View row(RecyclerView list, String text) {
        // Unlike TruckJobsTest's row, this waits until a row shows the text, and fails by timing
        // out rather than returning null.
        await(() -> find(list, text) != null);
        return find(list, text);
    }

    /** Whether a row of the list shows this text. */
    private static boolean lists(RecyclerView list, String text) {
        return find(list, text) != null;
    }

    private static View find(RecyclerView list, String text) {
        // Each adapter position is scrolled into view and the main looper run 20 ms so the row is
        // laid out; the attached children are then searched, so rows off the screen are found too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // Returns the first attached child that shows the text; after the loop, null means no
            // position showed it.
            for (int c = 0; c < list.getChildCount(); c++) if (TestHost.shows(list.getChildAt(c), text)) return list.getChildAt(c);
        }
        return null;
    }

    /** The shown video tab of a video profile, or null. */
    private static Fragment meTab(FragmentActivity center) {
        // Only a video tab with a view counts, so a tab not yet created or already torn down gives
        // null.
        for (Fragment f : center.getSupportFragmentManager().getFragments()) if (f instanceof VideoMeTabFragment && f.getView() != null) return f;
        return null;
    }

    private static RecyclerView list(Fragment tab) {
        return tab.requireView().findViewById(R.id.recycleview);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // The tag is awaited, then settle lets the sheet build its view before it is returned.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        settle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Waits for any fragment of the given class, then returns the first one found.
     */
    private static DialogFragment dialogOf(FragmentActivity activity, Class<?> type) {
        await(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return true;
            return false;
        });
        settle();
        // The cast fails when the fragment found is not a DialogFragment.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (DialogFragment) f;
        throw new AssertionError(type.getName());
    }

    private static DialogFragment shareDialog(FragmentActivity player) {
        return dialogOf(player, VideoShareDialog.class);
    }

    /** Types the text into the reply dialog and presses the keyboard's send key. */
    private static void send(DialogFragment reply, String text) {
        EditText input = reply.requireView().findViewById(R.id.et_reply);
        input.setText(text);
        // onEditorAction with IME_ACTION_SEND calls the dialog's editor action listener as the
        // keyboard's send key would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle();
    }


    /**
     * Only a label of digits is parsed, so an empty or worded label counts as 0 and overflowing
     * digits throw NumberFormatException.
     */
    private static int count(String text) {
        return text.matches("\\d+") ? Integer.parseInt(text) : 0;
    }
}
