/*
 * Shows a delivery driver's profile and a paged list of the driver's reviews, and lets the user
 * rate the driver for one order. onCreate reads truck_id and order_id from the intent and requests
 * the driver info. Every request goes through HttpResults, whose replies come back to the handler
 * with a message code: 10055 carries driver info for showDate, 10056 a list page for showList,
 * 10053 review tags that open the rating dialog, and 10054 the result of a submitted rating.
 * reviewList, pageNum and hasMore are shared between the load-more listener and the handler, so
 * paging depends on both.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.TruckEvaluateData;
import com.evrotec.lovebuildingmaterials.data.TruckEvaluateListData;
import com.evrotec.lovebuildingmaterials.data.TruckValuateData;
import com.evrotec.lovebuildingmaterials.defindview.CircleImageView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.evrotec.lovebuildingmaterials.view.EvaluateDiglog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;

/**
 * 配送员主页：配送员信息与评价列表
 */

public class EvaluateDriverActivity extends BaseActivity{
    /**
     * Built in initView over the same reviewList instance, so appending to reviewList and calling
     * notifyDataSetChanged is enough to refresh the rows.
     */
    private BaseQuickAdapter adapter;
    @ViewInject(R.id.iv_driver_img)
    private CircleImageView iv_driver_img;
    @ViewInject(R.id.iv_driver_name)
    private TextView iv_driver_name;
    @ViewInject(R.id.rb_star)
    private AppCompatRatingBar rb_star;
    @ViewInject(R.id.tv_car_group)
    private TextView tv_car_group;
    @ViewInject(R.id.tv_car_info)
    private TextView tv_car_info;
    @ViewInject(R.id.rlt_empty)
    private RelativeLayout rlt_empty;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_evaluate)
    private TextView tv_evaluate;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private EvaluateDiglog evaluateDiglog;
    /**
     * Stays null until a 10055 reply succeeds, which is why showDate and checkCallPermission check
     * it first.
     */
    public TruckEvaluateData.TruckInfo truck_info;
    private String order_id;
    /**
     * One-based page counter. It is raised before each load-more request and lowered again if that
     * page fails, so it always names the last page asked for.
     */
    private int pageNum = 1;
    /**
     * Set from the server's reply in 10055 and forced to 0 after a successful submission, which
     * hides tv_evaluate.
     */
    private int allow_review = 1;//是否可以评论：1可以，0不可以
    /**
     * Is 0 when the intent has no "truck_id" extra, and is sent as-is in every request.
     */
    private int truck_id;
    /**
     * True only when the last page came back with exactly 20 or more items, matching the page_size
     * of 20 in getDriverEvaluateList.
     */
    private boolean hasMore = false;
    public List<TruckEvaluateListData.EvaluateBean> reviewList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate_driver);
        // Fills the @ViewInject fields and binds the @OnClick method, so no view field can be used
        // before this call.
        ViewUtils.inject(this);
        tv_title.setText("配送员主页");
        // Must exist before initView, because the adapter keeps this exact list.
        reviewList = new ArrayList<>();
        truck_id = getIntent().getIntExtra("truck_id", 0);
        order_id = getIntent().getStringExtra("order_id");
        initView();
        // Only the driver info is requested here. The first list page follows from showDate once
        // the review count is known.
        getDriverEvaluateData();
    }

    private void initView() {
        adapter = new BaseQuickAdapter<TruckEvaluateListData.EvaluateBean, BaseViewHolder>(R.layout.item_driver_evaluate, reviewList) {
            @Override
            protected void convert(BaseViewHolder helper, TruckEvaluateListData.EvaluateBean item) {
                // Null or empty fields are shown as empty text.
                helper.setText(R.id.tv_customer_name, TextUtils.isEmpty(item.user_name) ? "" : item.user_name)
                        .setText(R.id.tv_customer_time, TextUtils.isEmpty(item.add_date) ? "" : item.add_date)
                        .setText(R.id.tv_customer_des, TextUtils.isEmpty(item.content) ? "" : item.content);
            }
        };
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Example: page 1 returned 20 items, so hasMore is true, pageNum becomes 2 and
                // page 2 is requested. After a short page, hasMore is false and the list is just
                // marked as ended.
                if (hasMore) {
                    pageNum++;
                    getDriverEvaluateList();
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        }, recycleview);
        recycleview.setAdapter(adapter);
        recycleview.setLayoutManager(new LinearLayoutManager(this));
    }

    private void showDate() {
        if (truck_info == null) {
            ToastUtils.getInstance().showToast("数据异常");
            return;
        }
        // The review button shows unless the server said reviewing is not allowed.
        tv_evaluate.setVisibility(allow_review == 0 ? View.GONE : View.VISIBLE);
        ImageLoaderUtil.showImg(truck_info.driver_pic, iv_driver_img, R.mipmap.app_logo);
        iv_driver_name.setText(TextUtils.isEmpty(truck_info.driver_name) ? "" : truck_info.driver_name);
        tv_phone.setText(TextUtils.isEmpty(truck_info.driver_mobile) ? "" : truck_info.driver_mobile);
        tv_car_info.setText("车牌号：" + truck_info.province + truck_info.truck_number);
        rb_star.setIsIndicator(true);
        rb_star.setRating(truck_info.driver_star);
        UIUtils.addRightIcon(this, R.mipmap.icon_blue_phone, 20, 20, 10, tv_phone);
        //拿到评价列表
        if (truck_info.review_count > 0) {
            recycleview.setVisibility(View.VISIBLE);
            rlt_empty.setVisibility(View.GONE);
            getDriverEvaluateList();
        }
    }

    private void showList(List<TruckEvaluateListData.EvaluateBean> truck_review_list) {
        // Example: 20 items are appended and hasMore turns true, so the adapter is ready for more.
        // 7 items set hasMore false and end loading. An empty reply on page 1 shows the empty
        // view. On a later page it only completes the load, leaving hasMore as it was.
        if (truck_review_list.size() > 0) {
            reviewList.addAll(truck_review_list);
            if (reviewList.size() > 0) {
                recycleview.setVisibility(View.VISIBLE);
                rlt_empty.setVisibility(View.GONE);
            }
            hasMore = truck_review_list.size() < 20 ? false : true;
            if (hasMore) {
                adapter.loadMoreComplete();
            } else {
                adapter.loadMoreEnd(true);
            }
            adapter.notifyDataSetChanged();
        } else {
            if (pageNum == 1) {
                recycleview.setVisibility(View.GONE);
                rlt_empty.setVisibility(View.VISIBLE);
            } else {
                adapter.loadMoreComplete();
            }
        }
    }

    @OnClick({R.id.iv_left, R.id.tv_phone, R.id.tv_evaluate})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_evaluate:
                getEvaluateData();
                break;
            case R.id.tv_phone:
                checkCallPermission();
                break;
        }
    }

    private void showEvaluateDialog(TruckValuateData.TruckValuateInfo valuateInfo) {
        // The dialog gets the tag count and the full tag info, and calls submit with the chosen
        // star count, the tag ids and the text.
        evaluateDiglog = new EvaluateDiglog(this, valuateInfo.review_tags_list.size(), valuateInfo, new EvaluateDiglog.DialogListener() {
            @Override
            public void submit(int star, String tag_ids, String des) {
                // The rating bar shows the chosen stars at once, before the server answers.
                rb_star.setIsIndicator(true);
                rb_star.setRating(star);
                gotoValuate(star, tag_ids, des);
            }
        });
        evaluateDiglog.show();
    }

    private void checkCallPermission() {
        if (truck_info == null) {
            ToastUtils.getInstance().showToast("数据异常");
            return;
        }
        // Dials right away if CALL_PHONE is already granted. Otherwise it asks for the permission
        // and dials only if every requested permission is granted.
        if (XXPermissions.isGranted(this, Manifest.permission.CALL_PHONE)){
            Intent dialIntent = new Intent(Intent.ACTION_DIAL);
            // Opens the dialer with the driver's number filled in.
            dialIntent.setData(Uri.parse("tel:" + truck_info.driver_mobile));
            startActivity(dialIntent);
        } else {
            //没权限，申请权限
            XXPermissions.with(this)
                    .permission(Manifest.permission.CALL_PHONE)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            if (all){
                                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                                dialIntent.setData(Uri.parse("tel:" + truck_info.driver_mobile));
                                startActivity(dialIntent);
                            }
                        }
                    });
        }
    }

    /**
     * 请求接口
     */
    //请求评价数据
    private void getDriverEvaluateData() {
        StringBuffer param = new StringBuffer();
        // A null order_id is appended as the text "null", since StringBuffer.append writes null
        // that way.
        param.append("sess_key=").append(BaseUtil.getSesskey())
                .append("&order_id=").append(order_id)
                .append("&truck_id=").append(truck_id);
        String url = Config.getUrlGet("TruckReview", "getTruckReviewInfo", param.toString());
        // Code 10055 sends the parsed TruckEvaluateData to the handler's driver-info case.
        new HttpResults(this, handler, true, "正在加载中...").getData(url, HttpResults.HTTPGET, new TruckEvaluateData(), null, 10055);
    }

    //请求评价列表
    private void getDriverEvaluateList() {
        StringBuffer param = new StringBuffer();
        // The query keys are sent exactly as written, "pag" included. A page_size of 20 matches
        // the full-page check in showList.
        param.append("sess_key=").append(BaseUtil.getSesskey())
                .append("&truck_id=").append(truck_id)
                .append("&pag=").append(pageNum)
                .append("&page_size=").append("20");
        String url = Config.getUrlGet("TruckReview", "truckReviewList", param.toString());
        // Code 10056 routes the reply to showList, or to the rollback of pageNum on failure.
        new HttpResults(this, handler, true, "正在加载中...").getData(url, HttpResults.HTTPGET, new TruckEvaluateListData(), null, 10056);
    }

    private void getEvaluateData() {
        String param = "sess_key=" + BaseUtil.getSesskey();
        String url = Config.getUrlGet("TruckReview", "getTruckReviewTags", param);
        // Code 10053: on success the returned tags open the rating dialog.
        new HttpResults(this, handler, true, "正在加载中...").getData(url, HttpResults.HTTPGET, new TruckValuateData(), null, 10053);
    }

    private void gotoValuate(int star, String tag_ids, String des) {
        StringBuffer param = new StringBuffer();
        param.append("sess_key=").append(BaseUtil.getSesskey())
                .append("&order_id=").append(order_id)
                .append("&truck_id=").append(truck_id)
                .append("&star=").append(star)
                .append("&review_tag_ids=").append(tag_ids)
                .append("&content=").append(Uri.encode(des));
        String url = Config.getUrlGet("TruckReview", "doTruckReview", param.toString());
        // Code 10054 is handled by resetting paging and reloading the list.
        new HttpResults(this, handler, true, "正在加载中...").getData(url, HttpResults.HTTPGET, new BaseData(), null, 10054);
    }

    /**
     * Created as a field of the activity, so it runs on the thread that builds the activity.
     * HttpResults replies are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10053:
                    // The reply object is cast to the type that was passed into getData for this
                    // code.
                    TruckValuateData valuate= (TruckValuateData)msg.obj;
                    if(valuate.isSuccess()){
                        showEvaluateDialog(valuate.data);
                    }else{
                        ToastUtils.getInstance().showToast(valuate.getMsg());
                    }
                    break;
                case 10054:
                    BaseData baseData = (BaseData) msg.obj;
                    ToastUtils.getInstance().showToast(baseData.getMsg());
                    if(baseData.isSuccess()){
                        // Clearing and resetting pageNum before the request makes the fresh page 1
                        // replace the old rows instead of being added after them.
                        reviewList.clear();
                        pageNum = 1;
                        hasMore = false;
                        getDriverEvaluateList();
                        allow_review = 0;
                        tv_evaluate.setVisibility(View.GONE);
                        // Posts the rating bar's progress, which submit set from the chosen star
                        // count, under the tag "EVALUATE_OK" so other subscribers can react.
                        EventBus.getDefault().post(rb_star.getProgress(), "EVALUATE_OK");
                    }
                    break;
                case 10055:
                    TruckEvaluateData valuateData= (TruckEvaluateData)msg.obj;
                    if(valuateData.isSuccess()){
                        // Fields are saved before showDate, which reads truck_info and
                        // allow_review.
                        truck_info = valuateData.data.truck_info;
                        allow_review = valuateData.data.allow_review;
                        showDate();
                    }else{
                        ToastUtils.getInstance().showToast(valuateData.getMsg());
                    }
                    break;
                case 10056:
                    TruckEvaluateListData listData= (TruckEvaluateListData)msg.obj;
                    if(listData.isSuccess()){
                        showList(listData.data.truck_review_list);
                    }else{
                        ToastUtils.getInstance().showToast(listData.getMsg());
                        // A failed later page goes back to the previous page number, so the next
                        // load-more asks for the same page again. A failed first page leaves
                        // pageNum at 1.
                        if(pageNum > 1){
                            pageNum--;
                            adapter.loadMoreFail();
                        }
                    }
                    break;
            }
        }
    };
}
