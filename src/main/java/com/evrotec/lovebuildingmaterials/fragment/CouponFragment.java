/*
 * Shows one category of the user's coupons in a pull-to-refresh, paged list. A pull-down resets
 * currPage to 1 and load-more increments it. Either way getCouponData posts the status, the page
 * and a page size of 20, and the reply arrives as a message on the handler. The handler replaces
 * the shared couponList on page 1 or appends to it on later pages, finishes the refresh or
 * load-more state, and switches between the list and the empty-state view. The category comes from
 * the fragmentType argument set by newInstance, and it also picks each item's colours and badge.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.CouponInfo;
import com.evrotec.lovebuildingmaterials.data.UserCouponAllData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

//优惠券列表
public class CouponFragment extends BaseFragment {

    /**
     * Backing list handed to the adapter; the handler clears and refills this same list rather
     * than creating a new one, so the adapter always shows its contents.
     */
    private ArrayList<CouponInfo> couponList;
    private BaseQuickAdapter mAdapter;
    /**
     * Page sent with each request; 1 means a fresh load, and the handler reads it to decide
     * between replacing and appending.
     */
    private int currPage = 1;
    private Activity context;

    @ViewInject(R.id.sp_refresh)
    private SmartRefreshLayout mRefreshLayout;//下拉刷新

    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;//优惠券列表

    @ViewInject(R.id.v_no_data)
    private View view_no_data;//无数据展示

    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;//无数据描述

    private int fragmentType;//优惠券类型(1=可使用优惠券，2=已使用优惠券，3=已过期优惠券)

    private View rootView;

    /**
     * Storing the type in the arguments bundle lets it survive fragment recreation; onCreate reads
     * it back under the same "fragmentType" key.
     */
    public static CouponFragment newInstance(int coupontype) {
        CouponFragment fragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragmentType",coupontype);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments fragmentType stays 0, which matches no case below, so items get
            // the grey style and no badge image is set here.
            fragmentType = getArguments().getInt("fragmentType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again, so init, injection and the first load run
        // only once even if the view is requested again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_score, container, false);
            ViewUtils.inject(this, rootView);
            context = getActivity();
            init();
        }
        return rootView;
    }
    private void init(){
        tv_nodata_desc.setText("没有相关优惠券");
        //下拉刷新
        mRefreshLayout.setRefreshHeader(new AjcHeader(context));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull-down always restarts from page 1 so the handler replaces the list instead
                // of appending to it.
                currPage = 1;
                getCouponData(false);
            }
        });

        couponList = new ArrayList<>();
        mAdapter = new BaseQuickAdapter<CouponInfo, BaseViewHolder>(R.layout.item_coupon, couponList) {
            @Override
            protected void convert(BaseViewHolder helper, CouponInfo item) {
                // Type 1 (usable) gets the coloured background and dark name, other types get
                // grey. setGone shows a view when its flag is true, so the expiry note appears
                // only when a description exists, the badge only for types 2 and 3, and the count
                // only above one, e.g. a count of 3 shows "3张".
                helper
                        .setBackgroundRes(R.id.llt_bg,fragmentType == 1 ? R.mipmap.bg_coupon : R.mipmap.bg_coupon_gray)
                        .setText(R.id.tv_price, StringUtils.checkStr(item.getDiscount_amount()))
                        .setText(R.id.tv_name,StringUtils.checkStr(item.getCoupon_name()))
                        .setText(R.id.tv_coupon_type,StringUtils.checkStr(item.getCoupon_type_desc()))
                        .setTextColor(R.id.tv_name, ContextCompat.getColor(context , fragmentType == 1 ? R.color.color_3 : R.color.color_b6))
                        .setText(R.id.tv_desc, String.format("单笔满%s元可使用",item.getMin_goods_amount()))
                        .setTextColor(R.id.tv_name, ContextCompat.getColor(context , fragmentType != 1 ? R.color.color_b6 : R.color.color_3))
                        .setText(R.id.tv_time, StringUtils.checkStr(item.getValidity_date()))
                        .setGone(R.id.tv_willend, !TextUtils.isEmpty(item.getValidity_date_desc())) //优惠券即将到期
                        .setText(R.id.tv_willend,StringUtils.checkStr(item.getValidity_date_desc()))
                        .setGone(R.id.iv_used, fragmentType != 1) //使用状态
                        .setGone(R.id.tv_coupon_num, item.getCoupon_num() > 1 ) //优惠券数量
                        .setText(R.id.tv_coupon_num,item.getCoupon_num()+"张")
                        .setChecked(R.id.tv_coupon_num, fragmentType != 1 );
                // Type 1 sets no badge image because its badge view is hidden above.
                switch (fragmentType){
                    case 1: //可使用
                        break;
                    case 2: //已使用
                        helper.setImageResource(R.id.iv_used, R.mipmap.icon_coupon_used);
                        break;
                    case 3: //已过期
                        helper.setImageResource(R.id.iv_used, R.mipmap.icon_coupon_over);
                        break;

                }

            }
        };
        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Bound to the RecyclerView so the adapter fires it when the list is scrolled to the end;
        // the page is advanced before the request is made.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                currPage++;
                getCouponData(false);
            }
        }, recycleview);
        // Triggers the refresh listener for the first load, which sets page 1 and shows the
        // refresh header while it runs.
        mRefreshLayout.autoRefresh();
    }

    private void getCouponData(boolean showdialog){
        String url = Config.getUrlPost("user", "getUserCouponGroupList");
        Params params = new Params();
        params.put("status", fragmentType+"");
        params.put("page",currPage+"");
        // Page size 20 must match the threshold the handler uses to detect the last page.
        params.put("limit","20");
        HttpResults result = new HttpResults(context, handler, showdialog, "获取优惠券列表");
        // 10009 (10010 for a later page) is the message code the handler switches on; the two
        // must stay equal.
        result.getData(url, HttpResults.HTTPPOST, new UserCouponAllData(), params, currPage == 1 ? 10009 : 10010);
    }
    /**
     * Receives the parsed UserCouponAllData in msg.obj from HttpResults. It is bound to the looper
     * of the thread that creates the fragment, so the list and view updates run there.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10009:
                case 10010:
                    UserCouponAllData couponAllData = (UserCouponAllData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if (msg.what == 10010 && currPage == 1) break;
                    if (couponAllData.isSuccess()) {
                        // Page 1 replaces the list; fewer than 20 items, e.g. 12, means nothing
                        // more exists, so load-more is ended at once.
                        if (currPage == 1){
                            mRefreshLayout.finishRefresh();
                            couponList.clear();
                            couponList.addAll( couponAllData.data.coupon_list);
                            mAdapter.setNewData(couponList);
                            if(couponAllData.data.coupon_list.size() < 20 ) mAdapter.loadMoreEnd();
                        }else {
                            // A later page with fewer than 20 items, e.g. 7, is the last, so
                            // load-more is ended; a full page of 20 leaves it open for another
                            // request.
                            if (couponAllData.data.coupon_list.size() <20) mAdapter.loadMoreEnd(); else mAdapter.loadMoreComplete();
                            couponList.addAll(couponAllData.data.coupon_list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else{
                        ToastUtils.getInstance().showToast(couponAllData.getMsg());
                        // On failure only the active spinner is stopped; for a later page
                        // load-more is ended, and currPage keeps its advanced value.
                        if (currPage == 1){
                            mRefreshLayout.finishRefresh(); }else {
                            mAdapter.loadMoreEnd();}
                    }
                    //有数据就显示列表
                    if(couponList.size() > 0){
                        view_no_data.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    }else{
                        // An empty list, from an empty first page or a failed first load, shows
                        // the empty-state view in place of the refresh layout.
                        view_no_data.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing queued messages keeps replies that already reached the queue from being handled
        // after destruction; the null check covers a repeated call.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
