/*
 * Builds the home screen from a single home payload. It first draws the copy saved in
 * SharedPreferences, then fetches fresh data over HTTP and redraws it when the reply arrives.
 * Replies are handled in handler under the code passed to each request: 10031 for home data, 10048
 * for popup ad info and 10049 for the downloaded popup image. showViewData copies the shared
 * homeNewDetailData into lists that the adapters and banners hold by reference, and nearly every
 * tappable item goes through gotoNext. EventBus subscribers refetch or patch the page on login,
 * logout, message-count and video-deletion events.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.AdvanceSaleActivity;
import com.evrotec.lovebuildingmaterials.activity.AuthStep1Activity;
import com.evrotec.lovebuildingmaterials.activity.BrandZoneActivity;
import com.evrotec.lovebuildingmaterials.activity.DealerInfoActivity;
import com.evrotec.lovebuildingmaterials.activity.JointlyCenterActivity;
import com.evrotec.lovebuildingmaterials.activity.LoginActivity;
import com.evrotec.lovebuildingmaterials.activity.MessageCatListActivity;
import com.evrotec.lovebuildingmaterials.activity.MessageDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.ProductDetailActivity;
import com.evrotec.lovebuildingmaterials.activity.ProductListActivity;
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity;
import com.evrotec.lovebuildingmaterials.activity.ScanActivity;
import com.evrotec.lovebuildingmaterials.activity.SearchActivity;
import com.evrotec.lovebuildingmaterials.activity.SearchListActivity;
import com.evrotec.lovebuildingmaterials.activity.cloudstore.CloudStoreHomeActivity;
import com.evrotec.lovebuildingmaterials.activity.factorysend.FactorySendActivity;
import com.evrotec.lovebuildingmaterials.activity.factorysend.FactoryZoneActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoMainActivity;
import com.evrotec.lovebuildingmaterials.activity.littlevideo.VideoPlayListActivity;
import com.evrotec.lovebuildingmaterials.adapter.HomeAdapter;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.ConfigData;
import com.evrotec.lovebuildingmaterials.data.HomeDialogMessageData;
import com.evrotec.lovebuildingmaterials.data.HomeNewData;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.defindview.BannerCommAdapter;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.managers.AmapManager;
import com.evrotec.lovebuildingmaterials.tss.TssMainActivity;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.statusbar.StatusBarHeightView;
import com.evrotec.lovebuildingmaterials.view.AuthDialog;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.evrotec.lovebuildingmaterials.view.HomeNoticeDiglog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;
import com.youth.banner.Banner;
import com.youth.banner.indicator.CircleIndicator;
import com.youth.banner.indicator.RoundLinesIndicator;
import com.youth.banner.listener.OnPageChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HomeFragment extends BaseFragment {

    @ViewInject(R.id.sp_refresh)
    private SmartRefreshLayout sp_refresh;

    @ViewInject(R.id.banner)
    private Banner banner;
    @ViewInject(R.id.ll_net_enable)
    private LinearLayout ll_net_enable;

    @ViewInject(R.id.tv_home_city)
    private CheckedTextView tv_home_city;

    @ViewInject(R.id.tv_home_search)
    private CheckedTextView tv_home_search;

    @ViewInject(R.id.scrollview)
    private NestedScrollView scrollview;

    @ViewInject(R.id.sb_view)
    private StatusBarHeightView sb_view;

    @ViewInject(R.id.rlt_title)
    private RelativeLayout rlt_title;

    @ViewInject(R.id.viewflipper)
    private ViewFlipper viewflipper;

    @ViewInject(R.id.iv_home_message)
    private ImageView iv_home_message;

    @ViewInject(R.id.tv_notice_count)
    private TextView tv_notice_count;

    @ViewInject(R.id.recycleview_center)
    private RecyclerView recycleviewCenter;

    @ViewInject(R.id.rl_kefu)
    private ImageView rl_kefu;

    @ViewInject(R.id.llt_news)
    private LinearLayout llt_news;

    @ViewInject(R.id.tv_news_more)
    private TextView tv_news_more;

    @ViewInject(R.id.recyclerview_meun)
    private RecyclerView recyclerview_meun;

    @ViewInject(R.id.recyclerview_cat)
    private RecyclerView recyclerview_cat;

    @ViewInject(R.id.iv_cloud_store_bg)
    private ImageView iv_cloud_store_bg;

    @ViewInject(R.id.iv_go_top)
    private ImageView iv_go_top;

    @ViewInject(R.id.recyclerview_video)
    private RecyclerView recyclerview_video;

    @ViewInject(R.id.rlt_video)
    private RelativeLayout rlt_video;

    @ViewInject(R.id.rlt_video_vip)
    private RelativeLayout rlt_video_vip;

    @ViewInject(R.id.recyclerview_vip)
    private RecyclerView recyclerview_vip;

    @ViewInject(R.id.banner_cloudstore)
    private Banner banner_cloudstore;

    @ViewInject(R.id.include_cloud)
    private View include_cloud;

    /**
     * These two lists are the same instances given to the two BannerCommAdapter objects in
     * initBanner. They are assigned only there and are later refilled in place.
     */
    private List<HomeNewData.HomeCommBean> bannerList,cloudBannerList;
    /**
     * categoryList, fixList, menuList and the video lists are created in init and handed to their
     * adapters. showViewData must clear and refill them rather than assign new lists, or the
     * adapters would keep drawing the old ones.
     */
    private List<HomeNewData.HomeCommBean> categoryList;
    private List<HomeNewData.HomeCommBean> fixList;
    private List<HomeNewData.HomeCommBean> menuList;
    /**
     * viedoList and vipVideoList hold at most the first three videos shown on the page, while the
     * click handlers pass the full lists from homeNewDetailData to the player.
     */
    private ArrayList<VideoBean> viedoList,vipVideoList;

    /**
     * Index of the cloud-store banner page currently selected. onPageSelected writes it and a tap
     * on iv_cloud_store_bg reads it, and it starts at the first page.
     */
    private int bannerCloudPos=0;

    private BaseQuickAdapter catAdapter;
    private BaseQuickAdapter menuAdapter;
    private BaseQuickAdapter videoAdapter;
    private BaseQuickAdapter vipVideoAdapter;
    private BaseQuickAdapter fixAdapter;


    /**
     * The payload currently drawn, from the cache or the network. It stays null until one of them
     * succeeds, and showViewData does nothing while it is null.
     */
    private HomeNewData.HomeNewDetailData homeNewDetailData;
    private CommDialog commDialog;
    private Activity context;
    private ConfigData.ConfigInfo configInfo;
    /**
     * The popup ad from the 10048 reply, kept so the 10049 case can build the dialog and its click
     * target once the image has been downloaded.
     */
    private HomeNewData.HomeCommBean noticeDialogInfo;
    /**
     * Target path picked in showDialogMessage for the popup image. The 10049 case checks that this
     * file exists before showing anything.
     */
    private String fileName;

    /**
     * Each case casts msg.obj back to the response type that was passed with the same code to
     * HttpResults.getData.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                //首页接口
                case 10031:
                    HomeNewData homeNewData= (HomeNewData) msg.obj;
                    // A successful reply replaces the shown payload, and showViewData(true) also
                    // writes it to the cache.
                    if(homeNewData.isSuccess()){
                        homeNewDetailData=homeNewData.data;
                        showViewData(true);
                    }else {
                        ToastUtils.getInstance().showToast(homeNewData.getMsg());
                    }
                    // Runs on both success and failure so the pull-to-refresh header stops either
                    // way.
                    sp_refresh.finishRefresh();
                    break;
                case 10049:
                    // The dialog is shown only when the download actually produced the file.
                    if(new File(fileName).exists()){
                        HomeNoticeDiglog.Builder adsDialogBuilder=new HomeNoticeDiglog.Builder(context,noticeDialogInfo,fileName);
                        adsDialogBuilder.setOnClickListener(v -> gotoNext(noticeDialogInfo));
                        adsDialogBuilder.create().show();
                        // The show time is stored as epoch milliseconds in a string, and
                        // getDialogNoticeInfo sends it back as last_time on the next request.
                        SharedPreferencesUtil.saveData(getContext(),"last_time",System.currentTimeMillis()+"");
                    }
                    break;
                case 10048:
                    //弹窗消息
                    HomeDialogMessageData homeDialogMessageData= (HomeDialogMessageData) msg.obj;
                    // data and popup_ad_info may be missing from the reply. In that case nothing
                    // is shown and noticeDialogInfo keeps its previous value.
                    if(homeDialogMessageData.isSuccess() && homeDialogMessageData.data!=null && homeDialogMessageData.data.popup_ad_info !=null){
                        noticeDialogInfo=homeDialogMessageData.data.popup_ad_info;
                        showDialogMessage();
                    }
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // Injection has to come before init, because init calls methods on the injected views
        // right away.
        ViewUtils.inject(this, rootView);
        context = this.getActivity();
        init();
        return rootView;
    }

    private void init() {
        sp_refresh.setRefreshHeader(new AjcHeader(context));
        // A pull gesture refetches without the loading dialog, because the refresh header already
        // shows progress.
        sp_refresh.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {

            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                getHomeData(false);
            }
        });

        // The lists must exist before the adapters that wrap them are built and before
        // showViewData fills them.
        categoryList=new ArrayList<>();
        fixList=new ArrayList<>();
        menuList=new ArrayList<>();
        viedoList=new ArrayList<>();
        vipVideoList=new ArrayList<>();

        // initBanner creates bannerList and cloudBannerList, which the cached redraw further down
        // writes into.
        initBanner();

        menuAdapter=new BaseQuickAdapter<HomeNewData.HomeCommBean, BaseViewHolder>(R.layout.item_home_topmenu,menuList) {
            @Override
            protected void convert(BaseViewHolder helper, HomeNewData.HomeCommBean item) {
                ImageLoaderUtil.showImg(item.img, (ImageView) helper.getView(R.id.iv_image));
                helper.setText(R.id.tv_name,item.name);
            }
        };
        recyclerview_meun.setAdapter(menuAdapter);
        recyclerview_meun.setLayoutManager(new GridLayoutManager(context,4));
        // The position indexes menuList, the same list the adapter draws, so the tapped item is
        // passed straight to gotoNext.
        menuAdapter.setOnItemClickListener((adapter, view, position) -> gotoNext(menuList.get(position)));

        catAdapter=new BaseQuickAdapter<HomeNewData.HomeCommBean, BaseViewHolder>(R.layout.item_home_category,categoryList) {
            @Override
            protected void convert(BaseViewHolder helper, HomeNewData.HomeCommBean item) {
                ImageLoaderUtil.showImg(item.img, (ImageView) helper.getView(R.id.iv_cayegory_image));
                helper.setText(R.id.tv_name,item.name);
            }
        };
        recyclerview_cat.setAdapter(catAdapter);
        recyclerview_cat.setLayoutManager(new GridLayoutManager(context,4));
        catAdapter.setOnItemClickListener((adapter, view, position) -> gotoNext(categoryList.get(position)));

        // The two video adapters differ only in the list they draw and the flag passed to setGone
        // for iv_vide_vip. The view count is shown with the suffix "次".
        videoAdapter=new BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_home_video, viedoList) {
            @Override
            protected void convert(BaseViewHolder helper, VideoBean item) {
                helper.setText(R.id.tv_watch_time,item.getView_num()+"次")
                        .setText(R.id.tv_title,item.getTitle())
                        .setGone(R.id.iv_vide_vip,false)
                        .setText(R.id.tv_user_name,item.getUser_nick_name())
                ;
                ImageLoaderUtil.showImg(item.getVideo_info().getCover_img(), (ImageView) helper.getView(R.id.iv_vide_cov));
                ImageLoaderUtil.showCircleImg(getActivity(),item.getUser_avatar(),(ImageView)helper.getView(R.id.iv_user_img));
            }
        };
        recyclerview_video.setAdapter(videoAdapter);
        recyclerview_video.setLayoutManager(new GridLayoutManager(context,3));
        videoAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent=new Intent(getActivity(), VideoPlayListActivity.class);
            // The full video_list is passed rather than viedoList. Because viedoList holds the
            // first items of video_list in the same order, the tapped position (0 to 2) points at
            // the same video in both.
            intent.putParcelableArrayListExtra("videoList",(ArrayList<VideoBean>) homeNewDetailData.video_list);
            intent.putExtra("position",position);
            intent.putExtra("pageNum",1);
            intent.putExtra("tabType","recommend");
            startActivity(intent);
        });

        vipVideoAdapter=new BaseQuickAdapter<VideoBean, BaseViewHolder>(R.layout.item_home_video, vipVideoList) {
            @Override
            protected void convert(BaseViewHolder helper, VideoBean item) {
                helper.setText(R.id.tv_watch_time,item.getView_num()+"次")
                        .setText(R.id.tv_title,item.getTitle())
                        .setGone(R.id.iv_vide_vip,true)
                        .setText(R.id.tv_user_name,item.getUser_nick_name());
                ImageLoaderUtil.showImg(item.getVideo_info().getCover_img(), (ImageView) helper.getView(R.id.iv_vide_cov));
                ImageLoaderUtil.showCircleImg(getActivity(),item.getUser_avatar(),(ImageView)helper.getView(R.id.iv_user_img));
            }
        };
        recyclerview_vip.setAdapter(vipVideoAdapter);
        recyclerview_vip.setLayoutManager(new GridLayoutManager(context,3));
        // Same as the regular video click, but with vip_video_list and tabType "recommendVIP".
        vipVideoAdapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent=new Intent(getActivity(), VideoPlayListActivity.class);
            intent.putParcelableArrayListExtra("videoList",(ArrayList<VideoBean>) homeNewDetailData.vip_video_list);
            intent.putExtra("position",position);
            intent.putExtra("pageNum",1);
            intent.putExtra("tabType","recommendVIP");
            startActivity(intent);
        });

        fixAdapter=new HomeAdapter(getActivity(),fixList);
        // bindToRecyclerView attaches HomeAdapter to recycleviewCenter.
        fixAdapter.bindToRecyclerView(recycleviewCenter);
        GridLayoutManager manager=new GridLayoutManager(context, 2);
        // In the two-column grid, items of type 4 take one column and every other type takes both.
        // For example, types [1, 4, 4, 2] give a full row, then two halves side by side, then
        // another full row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(fixList.get(position).type!=4){
                    return 2;
                }
                return 1;
            }
        });
        recycleviewCenter.setLayoutManager(manager);

        fixAdapter.setOnItemClickListener((adapter, view, position) -> gotoNext(fixList.get(position)));

        scrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
              // The go-top button appears once the page has scrolled at least 120dp. dip2Px turns
              // that into pixels for the current screen density.
              if(scrollY>= BaseUtil.dip2Px(context,120)){
                  iv_go_top.setVisibility(View.VISIBLE);
              }else {
                  iv_go_top.setVisibility(View.GONE);
              }
            }
        });

        // The cached JSON was written by an earlier network draw. It is drawn at once with isNet
        // false, so it is not written back to the cache.
        String oldData= (String) SharedPreferencesUtil.getData(context,"SP_HOME_DATA","");
        if(!TextUtils.isEmpty(oldData)){
            homeNewDetailData=new Gson().fromJson(oldData, HomeNewData.HomeNewDetailData.class);
            showViewData(false);
        }

        // The fresh home fetch shows the loading dialog, while the popup ad request runs without
        // one.
        getHomeData(true);
        getDialogNoticeInfo(false);
        showAuthDialog();

        // Location is requested only when the permission was already granted. No permission prompt
        // is made from here.
        if (XXPermissions.isGranted(context, "android.permission.ACCESS_COARSE_LOCATION")) {
            LogUtils.d("XXPermissions", "定位权限，已经获取");
            AmapManager.getInstance().getLocation("");
        }
    }

    private void initBanner() {
        bannerList=new ArrayList<>();
        cloudBannerList=new ArrayList<>();

        // banner_interval_time is in seconds. For example, 3 gives a 3000ms loop, while a value of
        // 0 or less, or no saved config, falls back to 5000ms.
        configInfo=SharedPreferencesUtil.getConfige(context);
        if(configInfo==null) {
            banner.setLoopTime(5000);
            banner_cloudstore.setLoopTime(5000);
        }else{
            banner.setLoopTime(configInfo.banner_interval_time > 0 ? configInfo.banner_interval_time * 1000 : 5000);
            banner_cloudstore.setLoopTime(configInfo.banner_interval_time > 0 ? configInfo.banner_interval_time * 1000 : 5000);
        }

        banner.setAdapter(new BannerCommAdapter(bannerList))
                .addBannerLifecycleObserver(this)
                .setScrollTime(500)
                .setOnBannerListener((data, position) -> {
                    // The guard skips taps while the list is empty or the position is negative.
                    if(bannerList!=null && !bannerList.isEmpty() && position>=0){
                        gotoNext(bannerList.get(position));
                    }
                })
                .setIndicator(new CircleIndicator(context));

        banner_cloudstore.setAdapter(new BannerCommAdapter(cloudBannerList))
                .addBannerLifecycleObserver(this)
                .setScrollTime(500)
                .setOnBannerListener((data, position) -> {
                    if(cloudBannerList!=null && !cloudBannerList.isEmpty() && position>=0){
                        gotoNext(cloudBannerList.get(position));
                    }
                })
                .addOnPageChangeListener(new OnPageChangeListener(){
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Records the shown page so a tap on the cloud-store background opens the
                        // matching ad.
                        bannerCloudPos=position;
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                })
                .setIndicator(new RoundLinesIndicator(context));
    }

    /**
     * Opens the screen chosen by link_type, with link_val carrying the URL or id the target needs.
     * A null item or a link_type not listed here does nothing.
     */
    private void gotoNext(HomeNewData.HomeCommBean data) {
       if(data==null){
           return;
       }
       switch (data.link_type){
           case 0://h5
               // A web link opens only when link_val is non-empty.
               if(!TextUtils.isEmpty(data.link_val)) {
                   startActivity(new Intent(context, PublicWebActivity.class)
                           .putExtra("title", StringUtils.checkStr(data.name))
                           .putExtra("url", StringUtils.checkStr(data.link_val)));
               }
               break;
           case 1://分类
               startActivity(new Intent(context, ProductListActivity.class)
                       .putExtra("secondCategoryId", StringUtils.checkStr(data.link_val)));
               break;
           case 2://单品详情
               startActivity(new Intent(context, ProductDetailActivity.class)
                       .putExtra("productName", StringUtils.checkStr(data.name))
                       .putExtra("productId", StringUtils.checkStr(data.link_val)));
               break;
           case 3://搜索关键词
               startActivity(new Intent(context, SearchListActivity.class)
                       .putExtra("ad_link", StringUtils.checkStr(data.link_val)));
               break;
           case 4:
               // No screen opens here. The value 1 is posted on EventBus under the tag MAIN_ACTIVE
               // for a subscriber to act on.
               EventBus.getDefault().post(1,"MAIN_ACTIVE");
               break;
           case 5://预售
               startActivity(new Intent(context, AdvanceSaleActivity.class)
                       .putExtra("title", StringUtils.checkStr(data.act_name))
                       .putExtra("link_val", StringUtils.checkStr(data.link_val)));
               break;
           case 6://品牌专区
               startActivity(new Intent(context, BrandZoneActivity.class)
                       .putExtra("link_val", StringUtils.checkStr(data.link_val)));
               break;
           case 7://工厂专区
               startActivity(new Intent(context, FactoryZoneActivity.class)
                       .putExtra("store_id", StringUtils.checkStr(data.link_val)));
               break;
           case 8:
               startActivity(new Intent(context, JointlyCenterActivity.class));
               break;
           case 9:
               startActivity(new Intent(context, TssMainActivity.class));
               break;
           case 10://发货
               startActivity(new Intent(context, FactorySendActivity.class));
               break;
           case 11://个人云仓
               startActivity(new Intent(getActivity(), CloudStoreHomeActivity.class)
                       .putExtra("store_id",StringUtils.checkStr(data.link_val)));
               break;
           case 12://经销专区
               // Dealer users (is_dealers equal to 1) open DealerInfoActivity, and the break
               // inside the if skips the config path.
               if(BaseUtil.getUserInfo()!=null && BaseUtil.getUserInfo().is_dealers==1){
                   startActivity(new Intent(getActivity(), DealerInfoActivity.class));
                   break;
               }
               String otherData=SharedPreferencesUtil.getData(context,"SP_BASE_CONFIG","").toString();
               // Other users get dealers_url from the stored base config opened in the web page.
               // An empty stored string makes Gson return null, and then nothing opens.
               ConfigData.ConfigInfo configDa=new Gson().fromJson(otherData, ConfigData.ConfigInfo.class);
               if(configDa!=null){
                   String url=StringUtils.checkStr(configDa.dealers_url,"");
                   startActivity(new Intent(getActivity(),PublicWebActivity.class)
                           .putExtra("title","经销返点").putExtra("url",url));
               }
               break;
       }

    }

    /**
     * isNet is true only for network replies, so the cache is overwritten only with data fresh
     * from the server. The city label is shown only while logged in.
     */
    private void showViewData(boolean isNet) {
        if(homeNewDetailData==null){
            return;
        }
        if(BaseUtil.isLogin()){
            tv_home_city.setVisibility(View.VISIBLE);
            tv_home_city.setText(BaseUtil.getUserInfo().getCity_name());
        }else {
            tv_home_city.setVisibility(View.GONE);
        }
        // Each section is cleared, refilled and then followed by a notify call, so the adapter
        // redraws the list it already holds.
        menuList.clear();
        if(homeNewDetailData.menu_list!=null){
            menuList.addAll(homeNewDetailData.menu_list);
        }
        menuAdapter.notifyDataSetChanged();
        bannerList.clear();
        // A missing or empty banner_list leaves the top banner with no pages.
        if(homeNewDetailData.banner_list!=null && !homeNewDetailData.banner_list.isEmpty()){
            bannerList.addAll(homeNewDetailData.banner_list);
        }
        banner.setDatas(bannerList);

        categoryList.clear();
        categoryList.addAll(homeNewDetailData.category_list);
        catAdapter.notifyDataSetChanged();

        // The notice flipper is rebuilt on every draw, and notices with an empty subject are
        // skipped.
        viewflipper.removeAllViews();
        TextView textView;
        for (HomeNewData.NoticeBean bean:homeNewDetailData.notice_list){
            if(TextUtils.isEmpty(bean.subject)){
                continue;
            }
            textView=new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setTextColor(context.getResources().getColor(R.color.color_3));
            textView.setTextSize(12);
            textView.setText(bean.subject);
            textView.setOnClickListener(v -> {
                // Login is checked at tap time, so a notice built while logged out opens the
                // detail screen once the user has logged in.
                if(BaseUtil.isLogin()){
                    startActivity(new Intent(context,MessageDetailActivity.class)
                            .putExtra("notice_id",bean.notice_id)
                            .putExtra("notice_name",bean.subject));
                }else {
                    startActivity(new Intent(context,LoginActivity.class));
                }
            });
            viewflipper.addView(textView);
        }

        fixList.clear();
        fixList.addAll(homeNewDetailData.activity_list);
        fixAdapter.notifyDataSetChanged();
        // The activity grid is hidden when the payload has no activity items.
        recycleviewCenter.setVisibility(fixList.size()>0?View.VISIBLE:View.GONE);

        // The cloud-store block is hidden when cloud_storage_list is null. Otherwise each ad gets
        // type 11 before it goes into the banner.
        if(homeNewDetailData.cloud_storage_list==null){
            include_cloud.setVisibility(View.GONE);
        }else {
            include_cloud.setVisibility(View.VISIBLE);
            ImageLoaderUtil.showRoundImgFitCenter(homeNewDetailData.cloud_storage_list.bg_img,iv_cloud_store_bg,20);
            cloudBannerList.clear();
            for (HomeNewData.HomeCommBean bean:homeNewDetailData.cloud_storage_list.ad_list){
                bean.type=11;
                cloudBannerList.add(bean);
            }
            banner_cloudstore.setDatas(cloudBannerList);
        }

        viedoList.clear();
        if(homeNewDetailData.video_list!=null && !homeNewDetailData.video_list.isEmpty()){
            // At most three videos are shown. With five, subList(0,3) keeps the first three, and
            // with two, both are kept. An empty result hides the section.
            if(homeNewDetailData.video_list.size()<=3){
                viedoList.addAll(homeNewDetailData.video_list);
            }else {
                viedoList.addAll(homeNewDetailData.video_list.subList(0,3));
            }

        }
        videoAdapter.notifyDataSetChanged();
        rlt_video.setVisibility(viedoList.size()>0?View.VISIBLE:View.GONE);

        vipVideoList.clear();
        if(homeNewDetailData.vip_video_list!=null && !homeNewDetailData.vip_video_list.isEmpty()){
            if(homeNewDetailData.vip_video_list.size()<=3){
                vipVideoList.addAll(homeNewDetailData.vip_video_list);
            }else {
                vipVideoList.addAll(homeNewDetailData.vip_video_list.subList(0,3));
            }
        }
        vipVideoAdapter.notifyDataSetChanged();
        rlt_video_vip.setVisibility(vipVideoList.size()>0?View.VISIBLE:View.GONE);

        // Only network data is saved, as JSON, under SP_HOME_DATA. init reads it back on the next
        // launch.
        if(isNet){
            SharedPreferencesUtil.saveData(context,"SP_HOME_DATA",new Gson().toJson(homeNewDetailData));
        }
    }

    @OnClick({R.id.tv_home_search,R.id.iv_home_scan,R.id.iv_home_message,R.id.tv_news_more,R.id.iv_cloud_store_bg,
            R.id.iv_go_top,R.id.rl_kefu,R.id.iv_video_more,R.id.iv_vip_more,R.id.tv_fresh})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_fresh:
                // A manual retry shows the loading dialog, unlike pull-to-refresh.
                getHomeData(true);
                break;
            case R.id.iv_vip_more:
                // The VIP "more" button opens the same video screen with type 1.
                startActivity(new Intent(getActivity(), VideoMainActivity.class).putExtra("type",1));
                break;
            case R.id.iv_video_more:
                startActivity(new Intent(getActivity(), VideoMainActivity.class));
                break;
            case R.id.rl_kefu:
                showCallPhoneDialog();
                break;
            case R.id.iv_go_top:
                scrollview.scrollTo(0,0);
                break;
            case R.id.iv_cloud_store_bg:
                // bannerCloudPos is set by onPageSelected, so the background opens the ad
                // currently shown. The tap is ignored when cloudBannerList does not hold that index.
                if(bannerCloudPos>=0 && bannerCloudPos<cloudBannerList.size()){
                    gotoNext(cloudBannerList.get(bannerCloudPos));
                }
                break;
            case R.id.tv_home_search:
                startActivity(new Intent(context, SearchActivity.class));
                break;
            case R.id.iv_home_scan:
                startActivity(new Intent(context, ScanActivity.class));
                break;
            case R.id.iv_home_message:
            case R.id.tv_news_more:
                // Both the message icon and the "more" link require login, and otherwise open the
                // login screen.
                if(BaseUtil.isLogin()){
                    startActivity(new Intent(context, MessageCatListActivity.class));
                }else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
        }
    }

    //显示注册成功dialog
    private void showAuthDialog() {
        // The flag is removed before the dialog is shown, so one registration shows the dialog at
        // most once.
        Boolean isRegiste= (Boolean) SharedPreferencesUtil.getData(context,"SP_REGISTE",false);
        if(isRegiste){
            SharedPreferencesUtil.removeKey(context,"SP_REGISTE");
            AuthDialog dialog=new AuthDialog(getActivity(), new AuthDialog.AuthListener() {
                @Override
                public void gotoAuth() {
                    startActivity(new Intent(getActivity(), AuthStep1Activity.class));
                }
            });
            dialog.show();
        }
    }

    private void showCallPhoneDialog(){
        // Only tv_ok does anything here: it calls customer service and closes the dialog. Other
        // clicks are ignored.
        commDialog=new CommDialog("拨号","确认拨打客服电话吗？","等一等","立即拨打",v -> {
                switch (v.getId()) {
                    case R.id.tv_ok:
                        BaseUtil.callKefu(context);
                        commDialog.dismiss();
                        break;
                }
            });
        // The cast requires the host activity to be an AppCompatActivity.
        commDialog.show(((AppCompatActivity)context).getSupportFragmentManager(), "");
    }


    /**
     * isLoading chooses whether HttpResults shows its progress message, and the reply arrives as
     * 10031.
     */
    public void getHomeData(boolean isLoading){
        if(BaseUtil.isNetworkAvailable(context)){
            ll_net_enable.setVisibility(View.GONE);
            String url= Config.getUrlPost("Index","getIndexDataV2");
            HttpResults httpResults=new HttpResults(context,handler,isLoading,"正在获取首页数据...");
            httpResults.getData(url,HttpResults.HTTPPOST,new HomeNewData(),new Params(),10031);
        }else {
            // While offline, the no-network bar is shown and the refresh header is stopped so a
            // pull does not hang.
            ll_net_enable.setVisibility(View.VISIBLE);
            sp_refresh.finishRefresh();
        }
    }
    //弹窗消息
    private void getDialogNoticeInfo(boolean isLoad) {
        //上次弹窗时间
        String time= (String) SharedPreferencesUtil.getData(context,"last_time","0");
        // The stored time, or "0" when no popup has been shown yet, goes out as last_time. The
        // reply arrives as 10048.
        String url=Config.getUrlPost("Index","getIndexPopupAdInfo");
        Params params=new Params();
        params.put("last_time",time);
        HttpResults httpResults=new HttpResults(context,handler,isLoad,null);
        httpResults.getData(url,HttpResults.HTTPPOST,new HomeDialogMessageData(),params,10048);
    }

    /**
     * Does nothing without an image URL. Without storage permission it requests it, and the
     * callback calls this method again, which repeats the check.
     */
    private void showDialogMessage() {
        String img=noticeDialogInfo.img;
        if(TextUtils.isEmpty(img)){
            return;
        }
        if(!XXPermissions.isGranted(context, "android.permission.WRITE_EXTERNAL_STORAGE")){
            XXPermissions.with(context)
                    .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                    .request((granted, all) -> showDialogMessage());
            return;
        }
        // A URL ending in ".jpg" keeps ".jpg" and any other ending uses ".png". For example,
        // "a.webp" is saved with ".png".
        String suffer=".png";
        if(img.endsWith(".png")){
            suffer=".png";
        }else if(img.endsWith(".jpg")){
            suffer=".jpg";
        }
        HttpResults httpResults=new HttpResults(context,handler,false,null);
        String pathDown = Environment.getExternalStorageDirectory() + "/ajc/";
        if (!BaseUtil.isFolderExists(pathDown)) {
            pathDown = Environment.getExternalStorageDirectory() + "/ajc/";
        }

        // The current milliseconds give each download its own name, such as ajc followed by the
        // millis and the suffix. Completion comes back as 10049.
        fileName =pathDown + "ajc" + System.currentTimeMillis() + suffer;
        httpResults.downloadWithoutProgress(img,fileName, 10049);

    }

    @Subscriber(tag = "REFRESH_MESSAGE_COUNT")
    public void freshMessageIcon(int count){
            // A count above zero shows the badge and zero hides it. The text is set in both cases.
            tv_notice_count.setVisibility(count>0?View.VISIBLE:View.GONE);
            tv_notice_count.setText(""+count);
    }

    @Subscriber(tag = "LOGIN_SUCCESS")
    public void LoginSuccess(String temp){
        // After login the page scrolls to the top and refetches without a loading dialog, since
        // the home data can change with the account.
        if(BaseUtil.isLogin()){
            scrollview.scrollTo(0,0);
            getHomeData(false);
            tv_home_city.setVisibility(View.VISIBLE);
            tv_home_city.setText(BaseUtil.getUserInfo().getCity_name());
        }else {
            tv_home_city.setVisibility(View.GONE);
        }
    }

    @Subscriber(tag = "LOGIN_OUT")
    public void loginoutfreshData(String a){
        // On logout the page scrolls to the top, the message badge is cleared through
        // freshMessageIcon(0) and the page is refetched.
        scrollview.scrollTo(0,0);
        freshMessageIcon(0);
        getHomeData(false);
    }

    @Subscriber(tag = "video_delete_video")
    public void deleteVideo(String topic_id){
        // The first video with a matching topic id, compared with Objects.equals so null ids also
        // match, is removed from both viedoList and video_list. This keeps the positions passed to
        // the player aligned.
        for (VideoBean bean:viedoList){
            if(Objects.equals(bean.getTopic_id(), topic_id)){
                viedoList.remove(bean);
                homeNewDetailData.video_list.remove(bean);
                // The break right after the removal ends the for-each loop, which would otherwise
                // fail on its next step because the list changed while it was being iterated.
                break;
            }
        }
        videoAdapter.notifyDataSetChanged();
    }



}
