/*
 * Shows one order's delivery route on an AMap map and, while the delivery is still running, keeps
 * refreshing the truck's live position. onCreate requests the order and driver data. Every HTTP
 * result comes back through handler as a message code, and the handler picks the next step from
 * it. A successful order reply triggers initMap, which draws the stored track, the start and end
 * markers and the driver card. For a finished order it then enables rating; otherwise it starts
 * polling the truck. Each position reply that carries a location redraws the truck marker and
 * extends the shared polyline, then schedules the next poll 10 seconds later unless the activity
 * is paused.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.OrderGPSData;
import com.evrotec.lovebuildingmaterials.data.TruckGPSData;
import com.evrotec.lovebuildingmaterials.data.TruckValuateData;
import com.evrotec.lovebuildingmaterials.defindview.CircleImageView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.view.EvaluateDiglog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.Subscriber;

/**
 * 订单地图
 */

public class OrderMapActivity extends BaseActivity {

    @ViewInject(R.id.map_view)
    private MapView map_view;
    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    private TextView tv_title;//标题
    /**
     * Filled from the order reply (code 10050); initMap, initTruckGPS and the call button all read
     * from it.
     */
    private OrderGPSData.OrderGPSDataInfo gpsDataInfo;
    /**
     * Stored track points, in the order the server listed them; the first point gets the start
     * marker.
     */
    private ArrayList<LatLng> lngs ;
    /**
     * Taken from the order reply and used as the key for both position polling and review
     * submission.
     */
    private int truck_id;
    /**
     * Kept because map_view.onCreate is not called in onCreate but later in initMap, once the
     * order reply has arrived.
     */
    private Bundle savedInstanc;
    private String order_id;
    private AMap aMap;
    /**
     * Set true after a successful position reply and false after a failed one; onResume restarts
     * polling only when it is true.
     */
    private boolean isOPenGps=false;
    /**
     * While true, initTruckGPS does not reschedule, so a position reply arriving after onPause
     * cannot restart the loop.
     */
    private boolean isPaused=false;
    @ViewInject(R.id.iv_driver_img)
    private CircleImageView iv_driver_img;
    @ViewInject(R.id.iv_driver_name)
    private TextView iv_driver_name;
    @ViewInject(R.id.rb_star)
    private AppCompatRatingBar rb_star;
    @ViewInject(R.id.tv_driver_title)
    private TextView tv_driver_title;
    @ViewInject(R.id.tv_driver_status)
    private TextView tv_driver_status;
    /**
     * Whole-star value taken from the rating bar; it is the initial star count handed to the
     * evaluation dialog.
     */
    private int currStar;
    private EvaluateDiglog evaluateDiglog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedInstanc=savedInstanceState;
        setContentView(R.layout.activity_order_map);
        ViewUtils.inject(this);

        tv_title.setText("订单轨迹");
        order_id=getIntent().getStringExtra("order_id");
        /**获取订单及司机信息*/
        getOrderTruckGPSPointsList(true);
    }
    /**
     * 地图上添加运输车辆的实时位置
     */
    private void initTruckGPS(TruckGPSData.GPSInfo truckGPS) {
        if(aMap!=null&&truckGPS!=null){
            // Only one truck marker is kept: the previous one is removed before the new position
            // is added.
            if(truckMarker!=null){
                truckMarker.remove();
            }
            //在运输车辆实时坐标加上车的图标，direct表示车的方向。
            MarkerOptions markerOptions = new MarkerOptions().position(new LatLng(truckGPS.latitude, truckGPS.longitude)).anchor(0.5f, 0.5f);
            // The heading picks one of four icons in 90-wide sectors: 90 gives right, 180 down,
            // 270 left, and anything else (for example 10 or 350) falls to up. When truck_info is
            // null, a default pin with hue 0 is used instead.
            if(gpsDataInfo.truck_info!=null){
                if(truckGPS.direct>45&&truckGPS.direct<=135){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_right));
                }else if(truckGPS.direct>135&&truckGPS.direct<=225){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_down));
                }else if(truckGPS.direct>225&&truckGPS.direct<=315){
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_left));
                }else {
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_truck_up));
                }
            }else {
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(0));
            }
            truckMarker=aMap.addMarker(markerOptions);
        }
        // handler is null after onDestroy. Removing the pending runnable first keeps at most one
        // poll queued.
        if(handler!=null&&!isPaused){
            handler.removeCallbacks(runnable);
            //每10秒定位一次运输车辆
            handler.postDelayed(runnable, 1000 * 10);
        }
    }
    /**
     * A single options object is shared for the whole screen. initMap adds the stored track to it,
     * and each position reply appends one point. Each addPolyline call therefore draws a polyline
     * made of every point collected so far.
     */
    PolylineOptions polylineOptions;
    /**
     * Current truck marker on the map, replaced on every position update.
     */
    Marker truckMarker;

    /**
     * Built lazily once, so later calls keep adding to the same point list; the 12 dp width is
     * converted to pixels.
     */
    private PolylineOptions getPolylineOption(){
        if(polylineOptions==null){
            polylineOptions=new PolylineOptions()  //创建折线对象
                    .setDottedLine(false)
                    .geodesic(false)
                    .visible(true)
                    .setCustomTexture(BitmapDescriptorFactory.fromResource(R.mipmap.map_line_blue))
                    .setUseTexture(true)
                    .width(BaseUtil.dip2Px(this, 12));
        }
        return polylineOptions;
    }

    /**
     * 初始化地图的相关信息（轨迹、起终点标记及显示范围）
     */
    private  void  initMap(){
        // Starting the map here is the deferred half of onCreate, using the state saved in
        // savedInstanc.
        map_view.onCreate(savedInstanc);
        //获取UiSettings类
        UiSettings uiSettings=map_view.getMap().getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(true);
        LatLngBounds bounds ;
        // Delivery address, used as the end marker and always included in the camera bounds.
        LatLng latLng_end = new LatLng(gpsDataInfo.address_location_info.lat, gpsDataInfo.address_location_info.lng);
        lngs=new ArrayList<>();
        for (OrderGPSData.PointBean pointBean : gpsDataInfo.point_list) {
            lngs.add(new LatLng(pointBean.lat, pointBean.lng));
        }
        aMap = map_view.getMap();
        // With a track, the bounds cover the first point, the last point and the destination.
        // Without one, they cover only the destination. The camera then fits these bounds with 80
        // dp of padding.
        if (lngs.size() > 0) {
            aMap.addPolyline(getPolylineOption().addAll(lngs));
            aMap.addMarker(new MarkerOptions().position(lngs.get(0)).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_start)));
            bounds = new LatLngBounds.Builder().include(lngs.get(0)).include(lngs.get(lngs.size()-1)).include(latLng_end).build();
        } else {
            bounds = new LatLngBounds.Builder().include(latLng_end).build();
        }

        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, BaseUtil.dip2Px(this, 80)));
        aMap.addMarker(new MarkerOptions().position(latLng_end).icon(BitmapDescriptorFactory.fromResource(R.drawable.map_end)));


        ImageLoaderUtil.showImg(gpsDataInfo.truck_info.driver_pic, iv_driver_img, R.mipmap.app_logo);
        iv_driver_name.setText(TextUtils.isEmpty(gpsDataInfo.truck_info.driver_name)?"":gpsDataInfo.truck_info.driver_name);

        // is_end 1 means delivered: the rating bar replaces the driver title, and no position
        // polling is started.
        if(gpsDataInfo.is_end==1){//已结束
            rb_star.setVisibility(View.VISIBLE);
            tv_driver_title.setVisibility(View.GONE);
            tv_driver_status.setText("您的货物已成功送达");
            //0不允许评价 1允许评价
            if(gpsDataInfo.allow_review==0){
                rb_star.setIsIndicator(true);
                rb_star.setRating(gpsDataInfo.truck_review_star);
            }
            rb_star.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Once the bar is locked, changes made from code, such as setRating in
                    // changeStar or in the dialog submit, return here without opening a new
                    // review.
                    if(rb_star.isIndicator()){
                        return;
                    }
                    // The cast drops the fraction, so a rating of 3.5 becomes 3.
                    currStar= (int) rating;
                    //获取评价信息
                    getValuateData();
                }
            });
        }else {//进行中
            // Delivery in progress: the first position request goes out at once, and initTruckGPS
            // keeps the 10-second loop going from there.
            getTruckGPSPoint();
            rb_star.setVisibility(View.GONE);
            tv_driver_title.setVisibility(View.VISIBLE);
            tv_driver_title.setText(TextUtils.isEmpty(gpsDataInfo.truck_info.driver_name)?"":gpsDataInfo.truck_info.driver_name);
            // distance is divided by 1000 and shown with two decimals, so 12340 appears as 12.34
            // kilometres.
            tv_driver_status.setText(Html.fromHtml("距离收货地址还有<font color='#e53f42'>"+String.format("%.2f",gpsDataInfo.distance/1000.0d)+"</font>公里"));
        }

    }


    /**
     * Posted with a delay by initTruckGPS and onResume; each run sends one position request.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            //开始执行定位车辆
            getTruckGPSPoint();
        }
    };
    //收发消息机制
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10050:
                    OrderGPSData orderGPSData= (OrderGPSData) msg.obj;
                    if(orderGPSData.isSuccess()){
                        gpsDataInfo=orderGPSData.data;
                        // Stored before initMap so that polling and review requests have a truck
                        // id to send.
                        truck_id=gpsDataInfo.truck_info.truck_id;
                        //初始化地图信息
                        initMap();
                    }else {
                        ToastUtils.getInstance().showToast(orderGPSData.getMsg());
                    }
                    break;
                case 10051:
                    TruckGPSData truckGPSData= (TruckGPSData) msg.obj;
                    if(truckGPSData.isSuccess()){
                        isOPenGps=true;
                        // A successful reply without locs changes nothing on the map. It also
                        // leaves no poll scheduled, because only initTruckGPS reschedules.
                        if(truckGPSData.data.locs!=null){
                            initTruckGPS(truckGPSData.data.locs);
                            // Appends the new position to the shared options and draws the
                            // polyline again, so the route grows by one point per poll.
                            aMap.addPolyline(getPolylineOption().add(new LatLng(truckGPSData.data.locs.latitude, truckGPSData.data.locs.longitude)));
                        }
                    }else {
                        // A failed position reply stops the loop, and onResume will not restart
                        // it.
                        isOPenGps=false;
                        //刷新停止时执行的方法
                        removeCallbacks(runnable);
                        ToastUtils.getInstance().showToast(truckGPSData.getMsg());
                    }
                    break;
                case 10053:
                    TruckValuateData valuateData= (TruckValuateData) msg.obj;
                    if(valuateData.isSuccess()){
                        // The tag list goes into the dialog; the star count comes from currStar.
                        showEvaluateDialog(valuateData.data);

                    }else {
                        ToastUtils.getInstance().showToast(valuateData.getMsg());
                    }
                    break;
                case 10054:
                        BaseData baseData=(BaseData)msg.obj;
                        // The server message is shown in both cases. Success keeps the bar locked;
                        // failure unlocks it so the user can rate again.
                        ToastUtils.getInstance().showToast(baseData.getMsg());
                    if(baseData.isSuccess()){
                        rb_star.setIsIndicator(true);

                    }else {
                        rb_star.setIsIndicator(false);
                    }
                    break;
                default:
                    break;

            }
        }
    };

    @OnClick({com.aliyun.svideo.record.R.id.iv_left,R.id.iv_driver_img,R.id.iv_driver_call})
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case com.aliyun.svideo.record.R.id.iv_left:
                finish();
                break;
            case R.id.iv_driver_img:
                //查看司机评价
                intent=new Intent(this, EvaluateDriverActivity.class);
                // The review screen receives the same truck and order ids used by this screen.
                intent.putExtra("truck_id",truck_id);
                intent.putExtra("order_id",order_id);
                startActivity(intent);
                break;
            case R.id.iv_driver_call:
                //拨打司机电话
                checkCallPermission();
                break;
        }
    }
    //显示评价对话框
    private void showEvaluateDialog(TruckValuateData.TruckValuateInfo valuateData) {
        // submit locks the bar and shows the chosen star count before sending it, and 10054 later
        // unlocks the bar if the server rejects the review.
        evaluateDiglog=new EvaluateDiglog(this, currStar, valuateData, new EvaluateDiglog.DialogListener() {
            @Override
            public void submit(int currStar, String tagIds, String content) {
                rb_star.setIsIndicator(true);
                rb_star.setRating(currStar);
                gotoValuate(currStar,tagIds,content);
            }
        });
        evaluateDiglog.show();
    }
    /**
     * An EVALUATE_OK event locks the bar and shows the star count it carries, just as a local
     * submit does.
     */
    @Subscriber(tag = "EVALUATE_OK")
    public void changeStar(int currStar){
        rb_star.setIsIndicator(true);
        rb_star.setRating(currStar);
    }

    //检查拨打电话权限
    private void checkCallPermission(){
        //是否获得了权限
        if(XXPermissions.isGranted(this, "android.permission.CALL_PHONE")) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + gpsDataInfo.truck_info.driver_mobile));
            startActivity(intent);
        }else {
            //申请权限
            XXPermissions.with(this)
                    .permission("android.permission.CALL_PHONE")
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all)
                        {
                            if (all) {
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                intent.setData(Uri.parse("tel:" + gpsDataInfo.truck_info.driver_mobile));
                                startActivity(intent);
                            }
                        }
                    });
        }
    }


    /**
     * 获取订单及司机信息
     */
    private void getOrderTruckGPSPointsList(boolean isShow) {
        // order_id and the session key are appended as they are, without encoding.
        StringBuffer urlPar = new StringBuffer("order_id=");
        urlPar.append(order_id)
                .append("&sess_key=")
                .append(BaseUtil.getSesskey());
        String url = Config.getUrlGet("Truck", "getOrderTruckGPSPointsList", urlPar.toString());
        //封装返回对象
        OrderGPSData orderGPSData = new OrderGPSData();
        // isShow decides whether a loading dialog is shown; onCreate passes true.
        HttpResults httpResults = new HttpResults(this, handler, isShow, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPGET, orderGPSData, null,10050);
    }
    /**
     * 获取司机实时运输图
     */
    private void getTruckGPSPoint() {
        StringBuffer urlPar = new StringBuffer("truck_id=");
        urlPar.append(truck_id)
                .append("&sess_key=")
                .append(BaseUtil.getSesskey());
        String url = Config.getUrlGet("Truck", "getTruckGPS", urlPar.toString());
        //封装返回对象
        TruckGPSData truckGPSData = new TruckGPSData();
        // Uses false, so the 10-second background polls never show a loading dialog.
        HttpResults httpResults = new HttpResults(this,handler, false, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPGET, truckGPSData, null,10051);
    }
    /**获取评价信息*/
    private void getValuateData() {
        StringBuffer urlPar = new StringBuffer("sess_key=");
        urlPar.append(BaseUtil.getSesskey());
        String url = Config.getUrlGet("TruckReview", "getTruckReviewTags", urlPar.toString());
        //封装返回对象
        TruckValuateData valuateData = new TruckValuateData();
        HttpResults httpResults = new HttpResults(this,handler, true, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPGET, valuateData, null,10053);
    }
    //评价
    private void gotoValuate(int start,String tags,String content){
        // Only content is URL-encoded; the star, tag ids and the two ids are appended as they are.
        StringBuffer urlPar = new StringBuffer("sess_key=");
        urlPar.append(BaseUtil.getSesskey())
                .append("&order_id=")
                .append(order_id)
                .append("&truck_id=")
                .append(truck_id)
                .append("&star=")
                .append(start)
                .append("&review_tag_ids=")
                .append(tags)
                .append("&content=")
                .append(Uri.encode(content));
        String url = Config.getUrlGet("TruckReview", "doTruckReview", urlPar.toString());
        //封装返回对象
        BaseData base = new BaseData();
        HttpResults httpResults = new HttpResults(this, handler, true, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPGET, base, null,10054);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        map_view.onDestroy();
        if(handler!=null){
            // Drops queued polls and undelivered replies. Setting handler to null then stops
            // initTruckGPS from scheduling again.
            handler.removeCallbacksAndMessages(null);
            handler=null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        map_view.onResume();
        isPaused=false;
        // Polling resumes only if the last position reply succeeded, with the usual 10-second
        // delay rather than at once.
        if(isOPenGps){
            handler.postDelayed(runnable,1000*10);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused=true;
        // Cancels the queued poll so nothing is requested while the screen is hidden. A reply
        // already in flight cannot reschedule, because isPaused is set.
        handler.removeCallbacks(runnable);
        map_view.onPause();
    }


}
