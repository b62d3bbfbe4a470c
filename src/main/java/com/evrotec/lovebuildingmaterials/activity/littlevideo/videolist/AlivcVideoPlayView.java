/*
 * Hosts a vertically swiped short-video feed. It pairs a full-size AlivcVideoListView, fed by
 * LittleVideoListAdapter, with a thin loading bar drawn over it. Clicks and playback events from
 * the list and the adapter go to doClickAction and to a set of POST helpers. Each helper hands its
 * parsed result to the shared handler, which switches on the request code to update the list view,
 * show a toast or pass a phone number to the activity. Saving a video runs from the share dialog
 * through a lazily created downloader, a track pick, a progress dialog and a MediaStore copy or
 * media scan. The host must forward onResume, onPause, onStop and onDestroy, and set the activity,
 * refresh and STS-expiry listeners.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.aliyun.common.utils.DensityUtil;
import com.aliyun.downloader.AliDownloaderFactory;
import com.aliyun.downloader.AliMediaDownloader;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.nativeclass.MediaInfo;
import com.aliyun.player.nativeclass.TrackInfo;
import com.aliyun.player.source.VidSts;
import com.aliyun.svideo.base.Constants;
import com.aliyun.svideo.base.widget.CircleProgressBar;
import com.aliyun.svideo.common.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.MainActivity;
import com.evrotec.lovebuildingmaterials.activity.ProductDialogActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.ContanceVideo;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoSearchActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoUserCenterActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog.VideoCommentDialog;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog.VideoReportDialog;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog.VideoShareDialog;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.dailog.VideoShowProductDialog;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.sts.OnStsInfoExpiredListener;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoCommentBean;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoFollowData;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoGoodsData;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoPhoneData;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoTopicInfoData;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoZanData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.ShareUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 用于显示主界面的滑动上下切换的播放界面
 */
public class AlivcVideoPlayView extends FrameLayout {

    private static final String TAG = AlivcVideoPlayView.class.getSimpleName();
    private AlivcVideoListView videoListView;
    private LittleVideoListAdapter mVideoAdapter;
    private LoadingView mLoadingView;
    /**
     * Kept apart from getContext() so that onDestroy can null it. Every request helper casts it to
     * Activity, so the view must be built with an Activity context or those casts throw.
     */
    private Context context;
    /**
     * Created by initDownloadManager on the first save-to-local tap and reused for later
     * downloads; onDestroy releases it and sets it back to null.
     */
    private AliMediaDownloader mDownloadManager;
    /**
     * This bar and the two fields below are only assigned when showDownloadDialog first builds the
     * dialog, and the progress listener writes to them.
     */
    private CircleProgressBar mProgressBar;//下载进度
    private TextView mTvProgress;//下载进度文字
    private FrameLayout mDownloadContent;//下载区域
    private Dialog mDownloadDialog;
    private OnActivityControlListener mOnActivityControlListener;
    private OnStsInfoExpiredListener mStsInfoExpiredListener;
    private VideoShareDialog mVideoShareDialog;
    private VideoReportDialog mVideoReportDialog;
    private FragmentActivity mActivity;
    private VideoCommentDialog commentDialog;
    private AlivcVideoListView.OnRefreshDataListener onRefreshDataListener;

    private CommDialog deleteDialog;

    private VideoShowProductDialog videoProductDialog;


    /**
     * Built without a Looper argument, so it runs on the thread that constructs this view. Each
     * case casts msg.obj to the data class that the matching helper passed with the same request
     * code, so a code and its class must stay paired.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ContanceVideo.VIDEO_GET_TOPIC_INFO://获取视频信息
                    VideoTopicInfoData tData = (VideoTopicInfoData) msg.obj;
                    if (tData.isSuccess()) {
                        videoListView.setZanStatus(tData.getData().is_fav(), false);
                        videoListView.setFollowStatus(tData.getData().getFollow_status());
                    }
                    break;
                case ContanceVideo.VIDEO_GET_DO_ZAN://赞
                    VideoZanData zData = (VideoZanData) msg.obj;
                    if (zData.isSuccess()) {
                        videoListView.setZanStatus(zData.getData().is_fav(), true);
                    } else {
                        ToastUtils.showInCenter(context, zData.getMsg());
                    }
                    break;
                case ContanceVideo.VIDEO_ADD_USER_FOLLOW://关注
                    BaseData fData = (BaseData) msg.obj;
                    if (fData.isSuccess()) {
                        // A successful follow sets follow status 1. The server message is toasted
                        // in both outcomes.
                        videoListView.setFollowStatus(1);
                    }
                    ToastUtils.showInCenter(context, fData.getMsg());
                    break;
                case ContanceVideo.VIDEO_DO_REPORT://举报
                    BaseData rData = (BaseData) msg.obj;
                    ToastUtils.showInCenter(context, rData.getMsg());
                    break;
                case ContanceVideo.VIDEO_GET_PHONE://获取手机号
                    VideoPhoneData pData = (VideoPhoneData) msg.obj;
                    // The number is not dialled here. It is wrapped in a Message with
                    // ACTION_TYPE_CALL and handed to the activity listener, and it is dropped if
                    // no listener is set.
                    if (pData.isSuccess()) {//打电话
                        if (mOnActivityControlListener != null) {
                            Message message = Message.obtain();
                            message.what = OnActivityControlListener.ACTION_TYPE_CALL;
                            message.obj = pData.getData().getMobile_phone();
                            mOnActivityControlListener.onAction(message);
                        }
                    } else {
                        ToastUtils.showInCenter(context, pData.getMsg());
                    }
                    break;
                case ContanceVideo.VIDEO_ALLPLAY_TIMES://全部播放次数加1
                    BaseData pcData = (BaseData) msg.obj;
                    // The id is saved only on success, which lets addPlayTimes skip repeats. After
                    // a failure the stored id is unchanged, so the next full play of the same
                    // topic sends the request again.
                    if (pcData.isSuccess()) {
                        SharedPreferencesUtil.saveData(context, "SP_VIDEO_LAST_ALLPLAY_ID", lastAllPlayTopicId);
                    }
                    LogUtils.d("全部播放次数加1：" + pcData.getMsg());
                    break;
                case ContanceVideo.VIDEO_SHARE_TIMES://分享次数加1
                    BaseData psData = (BaseData) msg.obj;
                    LogUtils.d("分享次数加1：" + psData.getMsg());
                    break;
                case ContanceVideo.VIDEO_DELETE://删除视频
                    BaseData dData = (BaseData) msg.obj;
                    if (dData.isSuccess()) {
                        // Removes the item at the current play position. It then posts the topic
                        // id that deleteVoide stored to any subscriber of the video_delete_video
                        // tag.
                        videoListView.removeCurrentPlayVideo();
                        EventBus.getDefault().post(deleteVideoId, "video_delete_video");
                    }
                    LogUtils.d("删除视频：" + dData.getMsg());
                    break;
                case ContanceVideo.VIDEO_SHOW_GOODS_LIST://关联商品列表
                    VideoGoodsData gData = (VideoGoodsData) msg.obj;
                    if (gData.isSuccess()) {
                        // The goods are attached to the item whose topic made the request.
                        String goodsTopicId = msg.getData().getString("topic_id");
                        // Example: goods were requested for topic B at position 1 and the user has
                        // swiped on to position 2. The loop finds 1, stores the goods on B, and
                        // skips the on-screen refresh because 1 is not the current position. If B
                        // has left the list, goodsPosition stays -1 and the result is dropped.
                        int goodsPosition = -1;
                        for (int i = 0; i < mVideoAdapter.list.size(); i++) {
                            VideoBean itemBean = mVideoAdapter.list.get(i);
                            if (TextUtils.equals(itemBean.getTopic_id(), goodsTopicId)) {
                                goodsPosition = i;
                                break;
                            }
                        }
                        if (goodsPosition >= 0 && gData.getData().getGoods_list() != null) {
                            VideoBean tempBean = mVideoAdapter.list.get(goodsPosition);
                            tempBean.setVideo_goods(gData.getData().getGoods_list());
                            // Only the item on screen needs its goods views rebound. The others
                            // pick up the stored goods when they are shown.
                            if (goodsPosition == videoListView.mCurrentPosition) {
                                videoListView.setGoodInfo();
                            }
                        }
                    }

                    break;
            }
        }
    };


    public AlivcVideoPlayView(Context context) {
        this(context, null);
    }

    public AlivcVideoPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The list view is added first and the loading bar second, so the bar is the later child of
     * this FrameLayout and draws on top of the videos.
     */
    private void init() {
        initPlayListView();
        initLoadingView();
    }

    /**
     * The dialog and its progress views are built once on first use; later downloads only show it
     * again.
     */
    private void showDownloadDialog() {
        if (mDownloadDialog == null) {
            mDownloadDialog = new Dialog(getContext(), R.style.CustomDialogStyle);
            View view = View.inflate(context, R.layout.alivc_little_dialog_progress, null);
            mProgressBar = view.findViewById(R.id.alivc_little_progress);
            mProgressBar.setProgress(0);
            mTvProgress = view.findViewById(R.id.alivc_little_tv_progress);
            mTvProgress.setText(0 + "%");
            mDownloadContent = view.findViewById(R.id.alivc_tittle_fl_download_content);
            View cancelDownLoad = view.findViewById(R.id.alivc_little_iv_cancel_download);
            cancelDownLoad.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel hides the dialog and resets it to 0%, then stops the running
                    // download.
                    dismissDownloadProgress();
                    if (mDownloadManager != null) {
                        mDownloadManager.stop();
                    }
                }
            });
            // Not cancelable, so the back key cannot hide it. Only the cancel button, completion,
            // error or an empty track list closes it.
            mDownloadDialog.setCancelable(false);
            mDownloadDialog.setContentView(view);
            Window dialogWindow = mDownloadDialog.getWindow();
            // The dialog window is stretched to the full display width and height and anchored
            // top-centre.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
            lp.width = d.widthPixels; // 宽度
            lp.height = d.heightPixels;     //高度
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            dialogWindow.setAttributes(lp);
        }
        mDownloadDialog.show();
    }

    /**
     * 初始化滑动播放的列表
     */
    private void initPlayListView() {
        videoListView = new AlivcVideoListView(context);

        mVideoAdapter = new LittleVideoListAdapter(context);

        videoListView.setOnStartPlayListener(new AlivcVideoListView.OnStartPlayListener() {
            @Override
            public void doRequestInfo(int position) {
                // Runs each time an item starts playing. It fetches the topic's like and follow
                // state without a loading indicator, and for items of type 3 it also fetches the
                // linked goods.
                getVideoInfo(position, false);

                VideoBean bean = mVideoAdapter.list.get(position);
                if (bean.getType() == 3) {
                    getVideoGoods(bean.getTopic_id());
                }
            }

            @Override
            public void doAction(View view, int position) {
                doClickAction(view, position);
            }

            @Override
            public void addPlayCompeteTimes(int position) {
                // Reports a finished play of this item; addPlayTimes decides whether a request is
                // actually sent.
                VideoBean bean = mVideoAdapter.list.get(position);
                addPlayTimes(bean.getTopic_id(), false);
            }
        });
        // Button taps inside adapter items go through the same doClickAction as taps the list view
        // reports, so both paths behave alike.
        mVideoAdapter.setItemBtnClick(new LittleVideoListAdapter.OnItemBtnClick() {
            @Override
            public void onViewClick(View view, int position) {
                doClickAction(view, position);
            }

            @Override
            public void onTagClick(String tagName) {
                Intent intent = new Intent(context, VideoSearchActivity.class);
                intent.putExtra("tag", tagName);
                context.startActivity(intent);
            }

            @Override
            public void onSeekBarChange(int position, int progress) {
            }
        });

        videoListView.setAdapter(mVideoAdapter);
        videoListView.setVisibility(VISIBLE);
        // Only one player instance is used for the whole feed.
        videoListView.setPlayerCount(1);//设置播放器个数
        // Pull-to-refresh and load-more are only relayed. Nothing happens until the host calls
        // setOnRefreshDataListener.
        videoListView.setOnRefreshDataListener(new AlivcVideoListView.OnRefreshDataListener() {
            @Override
            public void onRefresh() {
                if (onRefreshDataListener != null) {
                    onRefreshDataListener.onRefresh();
                }
            }

            @Override
            public void onLoadMore() {
                if (onRefreshDataListener != null) {
                    onRefreshDataListener.onLoadMore();
                }
            }
        });


        // Buffering start and end of the player show and hide the loading bar.
        videoListView.setLoadingListener(new IPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                mLoadingView.start();
            }

            @Override
            public void onLoadingEnd() {
                mLoadingView.cancle();
            }

            @Override
            public void onLoadingProgress(int i, float v) {
            }
        });

        // An expired-time error from the player is passed to the STS listener, if one is set, so
        // the host can renew credentials.
        videoListView.setTimeExpiredErrorListener(new OnTimeExpiredErrorListener() {
            @Override
            public void onTimeExpiredError() {
                if (mStsInfoExpiredListener != null) {
                    mStsInfoExpiredListener.onTimeExpired();
                }
            }
        });
        addSubView(videoListView);
    }

    private void doClickAction(View view, int position) {
        // Share and the two user-profile ids act without a login. Every other handled id goes
        // through checkLogin first and does nothing when it returns false.
        VideoBean bean = mVideoAdapter.list.get(position);
        switch (view.getId()) {
            case R.id.tv_share://转发
                showShareDialog(bean);
                break;
            case R.id.iv_call://打电话
                if (checkLogin()) {
                    getPhoneNum(bean.getUser_id(), bean.getTopic_id(), true);
                }

                break;
            case R.id.iv_follow://关注
                if (checkLogin()) {
                    addFollow(bean.getUser_id(), false);
                }

                break;
            case R.id.tv_comment://评论
                if (checkLogin()) {
                    showCommentDialog(bean.getTopic_id());
                }

                break;
            case R.id.tv_zan://点赞
                if (checkLogin()) {
                    // Math.max turns a negative fav status into 0, and doZan sends act 1 for
                    // status 0 and act 2 otherwise. Example: status -1 becomes 0 and sends act 1;
                    // status 1 sends act 2.
                    doZan(bean.getTopic_id(), Math.max(bean.getFav_status(), 0), false);
                }

                break;
            case R.id.iv_user_icon://用户详情
            case R.id.tv_user_nick_name:
                Intent intent = new Intent(context, VideoUserCenterActivity.class);
                intent.putExtra("user_id", bean.getUser_id());
                context.startActivity(intent);
                break;
            case R.id.tv_totalnum://
            case R.id.tv_goods_title://
            case R.id.iv_goods_img://
            case R.id.tv_goods_price://商品列表
                if (checkLogin()) {
                    openGoodsList(bean.getVideo_goods());
                }
                break;
            case R.id.iv_shopcart://购物车
                if (checkLogin()) {
                    // Posts the value 3 under the MAIN_ACTIVE tag, then starts MainActivity.
                    EventBus.getDefault().post(3, "MAIN_ACTIVE");
                    Intent motn = new Intent(context, MainActivity.class);
                    context.startActivity(motn);
                }


                break;

        }
    }

    /**
     * 显示商品列表弹窗
     *
     * @param goodsList 商品列表
     */
    public void openGoodsList(ArrayList<BaseGoodsListInfo> goodsList) {

        // A new dialog is created on every call with the given goods. Tapping an item opens
        // ProductDialogActivity with that product id.
        videoProductDialog = new VideoShowProductDialog(goodsList, new VideoShowProductDialog.ProductDialogListener() {
            @Override
            public void onItemClick(String goodId) {
                Intent intent = new Intent(context, ProductDialogActivity.class);
                intent.putExtra("product_id", goodId);
                context.startActivity(intent);
            }
        });
        // getFragmentManager returns null when neither mActivity nor the view's context is a
        // FragmentActivity.
        videoProductDialog.show(getFragmentManager(), "openGoodsComment");
    }

    /**
     * 显示对某一条评论的评论弹窗
     *
     * @param bean        被评论的评论
     * @param commentList 评论页面刷新数据的集合
     */
    public void openComment(VideoCommentBean bean, ArrayList<VideoCommentBean> commentList) {
        // Any open comment dialog is dismissed first, so at most one is tracked under the
        // commentDialog tag.
        if (commentDialog != null) {
            commentDialog.dismissAllowingStateLoss();
            commentDialog = null;
        }
        commentDialog = new VideoCommentDialog(bean, commentList);
        commentDialog.show(getFragmentManager(), "commentDialog");
    }


    private void showCommentDialog(String topicId) {
        // Same single-dialog rule as openComment, but this dialog is opened for a whole topic
        // rather than a single comment.
        if (commentDialog != null) {
            commentDialog.dismissAllowingStateLoss();
            commentDialog = null;
        }
        commentDialog = new VideoCommentDialog(topicId);
        lastTopicId = topicId;
        commentDialog.show(getFragmentManager(), "commentDialog");
    }

    private void showShareDialog(VideoBean bean) {
        // The share dialog gets the author's user id, and this callback routes each button by its
        // view id.
        mVideoShareDialog = new VideoShareDialog(bean.getUser_id(), view -> {
            switch (view.getId()) {
                case R.id.share_wx://微信
                    ShareUtils.shareByWexin(context, SendMessageToWX.Req.WXSceneSession, bean.getShare_url(), bean.getUser_nick_name(), bean.getTitle(), null);
                    // Only the two WeChat targets count as a share. Report, delete and download do
                    // not call addShareTimes.
                    addShareTimes(bean.getTopic_id(), false);
                    break;
                case R.id.share_wx_circle://朋友圈
                    ShareUtils.shareByWexin(context, SendMessageToWX.Req.WXSceneTimeline, bean.getShare_url(), bean.getUser_nick_name(), bean.getTitle(), null);
                    addShareTimes(bean.getTopic_id(), false);
                    break;
                case R.id.share_report://举报
                    showReportDialog(bean);
                    break;
                case R.id.share_delete://删除
                    confirmDeleteDialog(bean);
                    break;
                case R.id.share_download:// 保存到本地
                    // The downloader and its listeners are set up on first use.
                    if (mDownloadManager == null) {
                        initDownloadManager();
                    }
                    VidSts vidSts = bean.getVidStsSource();
                    // The region is set on the source before prepare. The rest of the download
                    // continues in the onPrepared callback set in initDownloadManager.
                    vidSts.setRegion("cn-shanghai");
                    mDownloadManager.prepare(vidSts);
                    break;
            }
        });
        mVideoShareDialog.show(getFragmentManager(), "");
    }

    private void confirmDeleteDialog(VideoBean bean) {
        deleteDialog = new CommDialog("", "确定删除该视频吗", "取消", "删除", view -> {
            // Only the confirm button deletes. Either button dismisses the dialog.
            if (view.getId() == R.id.tv_ok) {
                deleteVoide(bean.getTopic_id(), true);
            }
            deleteDialog.dismiss();
        });
        deleteDialog.show(getFragmentManager(), "");
    }

    private void showReportDialog(VideoBean bean) {
        mVideoReportDialog = new VideoReportDialog(optionId -> {
            // The chosen report option id is sent with the topic id, and the server reply is
            // toasted by the handler.
            doReport(bean.getTopic_id(), optionId, true);
        });
        mVideoReportDialog.show(getFragmentManager(), "");
    }

    /**
     * 检查登录
     */
    private boolean checkLogin() {
        // Returns true only when logged in. Otherwise it asks the activity to handle the
        // logged-out case if a listener is set, and returns false either way.
        if (BaseUtil.isLogin()) {
            return true;
        } else if (mOnActivityControlListener != null) {
            mOnActivityControlListener.onUnLogin();
        }
        return false;
    }

    public void onStop() {
        // Hides the loading bar so it does not stay visible while the host is stopped.
        mLoadingView.cancle();
    }

    /**
     * The host activity handles actions this view cannot do itself. ACTION_TYPE_CALL carries the
     * phone number to dial in message.obj.
     */
    public interface OnActivityControlListener {
        int ACTION_TYPE_CALL = 1;//打电话

        void onAction(Message message);

        void onUnLogin();
    }

    public void setOnActivityControlListener(OnActivityControlListener onActivityControlListener) {
        this.mOnActivityControlListener = onActivityControlListener;
    }

    /**
     * 获取视频相关数据
     */
    private void getVideoInfo(int position, boolean isLoading) {
        VideoBean bean = mVideoAdapter.list.get(position);
        // A request is sent only while the item's fav status is negative; any status of 0 or more
        // returns at once. The reply sets the like and follow state in the handler.
        if (bean.getFav_status() >= 0) {
            return;
        }
        Params params = new Params();
        params.put("topic_id", bean.getTopic_id());
        params.put("topic_user_id", bean.getUser_id());

        String url = Config.getVideoUrlPost("video", "getTopicOperateInfo");
        // The isLoading flag and the text are passed to HttpResults with this handler, which
        // receives the reply under VIDEO_GET_TOPIC_INFO.
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new VideoTopicInfoData(), params, ContanceVideo.VIDEO_GET_TOPIC_INFO);
    }

    /**
     * 获取关联的商品
     */
    private void getVideoGoods(String topicId) {
        Params params = new Params();
        params.put("topic_id", topicId);

        String url = Config.getVideoUrlPost("video", "getVideoGoodsList");
        // A separate handler per request keeps the topic id in the closure. This lets the shared
        // handler match the reply to its item even after the user has swiped away.
        Handler goodsHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Message.obtain(msg) copies what, obj and the data bundle. Retargeting the copy
                // to the shared handler and adding topic_id gives the VIDEO_SHOW_GOODS_LIST case
                // everything it reads.
                Message forward = Message.obtain(msg);
                forward.setTarget(handler);
                forward.getData().putString("topic_id", topicId);
                forward.sendToTarget();
            }
        };
        HttpResults httpResults = new HttpResults((Activity) context, goodsHandler, false, "加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new VideoGoodsData(), params, ContanceVideo.VIDEO_SHOW_GOODS_LIST);
    }


    /**
     * 获取手机号码
     */
    private void getPhoneNum(String userId, String topicId, boolean isLoading) {
        Params params = new Params();
        params.put("user_id", userId);
        params.put("topic_id", topicId);

        String url = Config.getVideoUrlPost("user", "getUserMobilePhone");
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new VideoPhoneData(), params, ContanceVideo.VIDEO_GET_PHONE);
    }

    /**
     * 点赞或取消点赞
     */
    private void doZan(String topicId, int fav_status, boolean isLoading) {
        Params params = new Params();
        params.put("topic_id", topicId);
        // Act 1 is sent when the current status is 0 and act 2 for any other status, so the same
        // call both likes and unlikes.
        params.put("act", fav_status == 0 ? "1" : "2");

        String url = Config.getVideoUrlPost("video", "operateTopicFav");
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new VideoZanData(), params, ContanceVideo.VIDEO_GET_DO_ZAN);
    }

    /**
     * 举报视频
     */
    private void doReport(String topicId, String optionId, boolean isLoading) {
        Params params = new Params();
        params.put("topic_id", topicId);
        params.put("report_option_id", optionId);

        String url = Config.getVideoUrlPost("video", "reportTopic");
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new BaseData(), params, ContanceVideo.VIDEO_DO_REPORT);
    }

    /**
     * 关注
     */
    private void addFollow(String userId, boolean isLoading) {
        Params params = new Params();
        params.put("user_id", userId);

        String url = Config.getVideoUrlPost("user", "createFollow");
        // The reply is routed to VIDEO_ADD_USER_FOLLOW, which sets follow status 1 on success.
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载数据中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new VideoFollowData(), params, ContanceVideo.VIDEO_ADD_USER_FOLLOW);
    }

    /**
     * 取消关注
     */
    private void cancleFollow(String userId, boolean isLoading) {
        Params params = new Params();
        params.put("user_id", userId);

        String url = Config.getVideoUrlPost("user", "destroyFollow");
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载数据中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new VideoFollowData(), params, ContanceVideo.VIDEO_ADD_USER_FOLLOW);
    }

    private String deleteVideoId = "";

    /**
     * 删除视频
     */
    private void deleteVoide(String topicId, boolean isLoading) {
        // Stored before the request so that the handler can post this id on success. A later
        // delete overwrites it.
        deleteVideoId = topicId;
        Params params = new Params();
        params.put("topic_id", topicId);

        String url = Config.getVideoUrlPost("video", "delTopicInfo");
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载数据中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new BaseData(), params, ContanceVideo.VIDEO_DELETE);
    }


    private String lastAllPlayTopicId = "";

    /**
     * 视频完整播放次数
     */
    private void addPlayTimes(String topicId, boolean isLoading) {
        // Sends the request only if this topic differs from the last id saved after a successful
        // report. Example: A completes and is reported, then A again is skipped, then B is
        // reported, and then A is reported again because the saved id is now B.
        if (TextUtils.equals(topicId, SharedPreferencesUtil.getData(context, "SP_VIDEO_LAST_ALLPLAY_ID", "").toString())) {
            return;
        }
        // The handler reads this field and saves it once the server confirms.
        lastAllPlayTopicId = topicId;
        Params params = new Params();
        params.put("topic_id", topicId);

        String url = Config.getVideoUrlPost("video", "incrTopicPlayEndNum");
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载数据中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new BaseData(), params, ContanceVideo.VIDEO_ALLPLAY_TIMES);
    }

    private String lastTopicId = "";

    /**
     * 视频分享次数
     */
    private void addShareTimes(String topicId, boolean isLoading) {
        Params params = new Params();
        params.put("topic_id", topicId);

        String url = Config.getVideoUrlPost("video", "incrShareNum");
        HttpResults httpResults = new HttpResults((Activity) context, handler, isLoading, "加载数据中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new BaseData(), params, ContanceVideo.VIDEO_SHARE_TIMES);
    }


    public void setOnStsInfoExpiredListener(OnStsInfoExpiredListener onStsInfoExpiredListener) {
        this.mStsInfoExpiredListener = onStsInfoExpiredListener;
    }


    private void initDownloadManager() {
        // Wires all four listeners and the save directory on the downloader. The order of prepare,
        // then select and start, then progress and completion is driven by these callbacks.
        mDownloadManager = AliDownloaderFactory.create(context);
        mDownloadManager.setOnPreparedListener(new AliMediaDownloader.OnPreparedListener() {
            @Override
            public void onPrepared(MediaInfo mediaInfo) {
                List<TrackInfo> trackInfos = mediaInfo.getTrackInfos();
                // With no tracks there is nothing to download, so the user is told and any open
                // progress dialog is closed.
                if (trackInfos == null || trackInfos.size() == 0) {
                    Toast.makeText(context, "暂无资源", Toast.LENGTH_SHORT).show();
                    dismissDownloadProgress();
                    return;
                }
                // A track is selected before start, and the dialog is built here so that the
                // progress views exist for the progress listener.
                int index = pickDownloadQualityMedia(trackInfos);
                mDownloadManager.selectItem(index);
                mDownloadManager.start();
                showDownloadDialog();
            }
        });
        mDownloadManager.setOnProgressListener(new AliMediaDownloader.OnProgressListener() {
            @Override
            public void onDownloadingProgress(int percent) {
                Log.d(TAG, "onDownloadingProgress:" + percent);
                // Writes to the views that showDownloadDialog creates, and relies on that dialog
                // having been built in onPrepared.
                mTvProgress.setText(percent + "%");
                mProgressBar.setProgress(percent);
            }

            @Override
            public void onProcessingProgress(int percent) {
                Log.d(TAG, "onProcessingProgress:" + percent);
            }
        });
        mDownloadManager.setOnCompletionListener(new AliMediaDownloader.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Log.d(TAG, "onCompletion");
                if (context != null) {
                    // From Android Q onward the file is copied into MediaStore. Older versions
                    // just ask the media scanner to index the downloaded file where it lies.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        saveVideoToMediaStore(context, mDownloadManager.getFilePath());
                    } else {
                        MediaScannerConnection.scanFile(context, new String[]{mDownloadManager.getFilePath()},
                                new String[]{"video/*"},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String s, Uri uri) {
                                    }
                                });
                    }
                    // Skipped when onDestroy has already nulled context, so the dialog is only
                    // closed while the view is alive.
                    dismissDownloadProgress();
                }
                Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show();

            }
        });
        mDownloadManager.setOnErrorListener(new AliMediaDownloader.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                // Closes and resets the progress dialog, then shows the downloader's error
                // message.
                dismissDownloadProgress();
                Toast.makeText(context, errorInfo.getMsg(), Toast.LENGTH_SHORT).show();
                Log.d(TAG, "onError" + mDownloadManager.getFilePath() + errorInfo.getMsg());
            }
        });
        // mkdir creates only the last path part, so the parent directory from Constants must
        // already exist.
        File targetDir = new File(Constants.SDCardConstants.getDir(getContext()) + LittleVideoParamConfig.DIR_DOWNLOAD);
        if (!targetDir.exists()) {
            targetDir.mkdir();
        }
        mDownloadManager.setSaveDir(targetDir.getAbsolutePath());
    }

    /**
     * Guarded on the dialog because the progress views are only created with it. Resetting to 0%
     * makes the next download start from zero.
     */
    private void dismissDownloadProgress() {
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
            mTvProgress.setText(0 + "%");
            mProgressBar.setProgress(0);
        }
    }

    /**
     * Returns the getIndex() value of the last track marked LD, or 0 when none is. Example: tracks
     * FD index 0, LD index 1, SD index 2 give 1.
     */
    private int pickDownloadQualityMedia(List<TrackInfo> trackInfos) {
        int selectedIndex = 0;
        for (int i = 0; i < trackInfos.size(); i++) {
            TrackInfo trackInfo = trackInfos.get(i);
            if ("LD".equals(trackInfo.getVodDefinition())) {
                selectedIndex = trackInfo.getIndex();
            }
        }
        return selectedIndex;
    }

    private void initLoadingView() {
        mLoadingView = new LoadingView(context);
        // The bar is 5 pixels tall and spans the full width, placed at the bottom and lifted 4dp
        // above the edge.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 5);
        layoutParams.setMargins(0, 0, 0, DensityUtil.dip2px(getContext(), 4));
        layoutParams.gravity = Gravity.BOTTOM;
        addView(mLoadingView, layoutParams);
    }


    private void addSubView(View view) {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, layoutParams);
    }

    public void refreshVideoList(List<? extends BaseVideoSourceModel> videoList) {
        // Copying into a new list of the interface type lets a wildcard-typed list be passed where
        // List<IVideoSourceModel> is required.
        List<IVideoSourceModel> data = new ArrayList<>();
        data.addAll(videoList);
        videoListView.refreshData(data);
        mLoadingView.cancle();
    }


    public void updateShopNum() {
        videoListView.updateShopNum();
    }

    public void updateGoodsInfo() {
        videoListView.setGoodInfo();
    }


    /**
     * 刷新播放列表
     *
     * @param videoList 数据源
     * @param position  定位到第几个视频
     */
    public void refreshVideoList(List<VideoBean> videoList, int position) {
        // Same copy as above, plus the position to jump to after the data is replaced.
        List<IVideoSourceModel> data = new ArrayList<>();
        data.addAll(videoList);
        videoListView.refreshData(data, position);
        mLoadingView.cancle();
    }


    public void refreshCurrVideo() {

        if (mVideoAdapter != null && videoListView != null) {
            // Rebinds only the item at the current play position, for example after its counts
            // changed elsewhere.
            mVideoAdapter.notifyItemChanged(videoListView.mCurrentPosition);
        }

    }


    public void refreshVideoListAndLoadMore(List<VideoBean> videoList, int position, boolean isLoadMore) {
        List<IVideoSourceModel> data = new ArrayList<>();
        data.addAll(videoList);
        // Replaces the data at the given position and then at once asks the host listener, if set,
        // to load the next page.
        videoListView.refreshData(data, position);
        if (onRefreshDataListener != null) {
            onRefreshDataListener.onLoadMore();
        }

        mLoadingView.cancle();
    }

    public void addMoreData(List<? extends BaseVideoSourceModel> videoList) {
        List<IVideoSourceModel> data = new ArrayList<>();
        data.addAll(videoList);
        // Appends a page instead of replacing the list, and hides the loading bar that the request
        // may have left running.
        videoListView.addMoreData(data);
        mLoadingView.cancle();
    }

    public void setOnRefreshDataListener(AlivcVideoListView.OnRefreshDataListener onRefreshDataListener) {
        this.onRefreshDataListener = onRefreshDataListener;
    }

    public void onStart() {
    }

    public void onResume() {
        // Clears the background flag on the list view so playback can resume.
        videoListView.setOnBackground(false);
    }

    public void onPause() {
        // Sets the background flag on the list view when the host pauses.
        videoListView.setOnBackground(true);
    }

    public void onDestroy() {
        // Detaches every downloader listener before release, so no callback runs after this point.
        // Nulling the downloader makes a later save build a new one.
        context = null;
        if (mDownloadManager != null) {
            mDownloadManager.setOnCompletionListener(null);
            mDownloadManager.setOnErrorListener(null);
            mDownloadManager.setOnProgressListener(null);
            mDownloadManager.setOnPreparedListener(null);
            mDownloadManager.release();
            mDownloadManager = null;
        }


    }

    private FragmentManager getFragmentManager() {
        // Prefers mActivity when set. Otherwise it uses the view's own context if that is a
        // FragmentActivity, and returns null in all other cases.
        FragmentManager fm = null;
        if (mActivity != null) {
            fm = mActivity.getSupportFragmentManager();
        } else {
            Context context = getContext();
            if (context instanceof FragmentActivity) {
                fm = ((FragmentActivity) context).getSupportFragmentManager();
            }
        }
        return fm;
    }


    /**
     * 保存到本地
     *
     * @param context  上下文对象
     * @param filePath 文件路径
     */
    public static void saveVideoToMediaStore(Context context, String filePath) {
        // The current time serves both as the unique part of the file name and as the start time
        // for the duration log.
        long dateTaken = System.currentTimeMillis();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, "ajc_video_" + dateTaken + ".mp4");
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        // IS_PENDING 1 keeps the new entry hidden from other apps while it is written. These
        // MediaStore fields need Android Q, which is why the caller checks the version.
        values.put(MediaStore.Video.Media.IS_PENDING, 1);
        ContentResolver resolver = context.getContentResolver();
        Uri item = resolver.insert(MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        // Both the output descriptor and the input stream are closed by try-with-resources.
        // Closing bos also closes the descriptor's auto-close stream.
        try (ParcelFileDescriptor video = resolver.openFileDescriptor(item, "w", null);
             BufferedInputStream bis = new BufferedInputStream(new FileInputStream(filePath))) {
            ParcelFileDescriptor.AutoCloseOutputStream aos = new ParcelFileDescriptor.AutoCloseOutputStream(video);
            BufferedOutputStream bos = new BufferedOutputStream(aos);
            int len;
            byte[] bytes = new byte[2048];
            // read returns -1 at end of file, which ends the loop. Each 2048-byte chunk is flushed
            // as soon as it is written.
            while ((len = bis.read(bytes)) >= 0) {
                bos.write(bytes, 0, len);
                bos.flush();
            }
            bis.close();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Pending is cleared even after an IOException, so the entry becomes visible whether or
        // not the copy finished.
        values.clear();
        values.put(MediaStore.Video.Media.IS_PENDING, 0);
        resolver.update(item, values, null, null);
        // Logs the elapsed milliseconds from the start of the save.
        Log.i(TAG, "duration : " + (System.currentTimeMillis() - dateTaken));
    }

}
