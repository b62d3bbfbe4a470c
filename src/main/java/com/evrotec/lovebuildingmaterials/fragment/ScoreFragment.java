/*
 * Shows one of two paged lists inside UserScoreActivity, chosen by the type argument: with type 1,
 * points-change log entries; with any other value, withdrawal records. A pull-to-refresh sets
 * currPage to 1 and a load-more scroll raises it by one. Both then call getScoreData or
 * getMoneyData, which tag the request with a first-page or later-page what code. The Handler
 * merges each reply into the list behind mAdapter: a first page replaces the list and, for points,
 * passes the current totals to the host activity, while a later page appends. When the list is
 * empty, the no-data view takes the place of the refresh layout.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.evrotec.lovebuildingmaterials.activity.UserScoreActivity;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.LogInfo;
import com.evrotec.lovebuildingmaterials.data.UserScoreOrCreditAllData;
import com.evrotec.lovebuildingmaterials.data.UserWithdrawData;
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
import java.util.List;

import org.simple.eventbus.Subscriber;

public class ScoreFragment extends BaseFragment {

    private View rootView;
    /**
     * 1 selects the points log and any other value selects withdrawals; without arguments it stays
     * 0, which means withdrawals.
     */
    private int type;
    /**
     * One-based page number shared by the refresh and load-more listeners and the Handler, which
     * reads it to decide between replacing and appending.
     */
    private int currPage=1;
    /**
     * Only the list matching type is created in init; the other one stays null for the fragment's
     * lifetime.
     */
    private List<LogInfo> scoreList;
    private List<UserWithdrawData.WithdrawBean> withdrawBeanList;
    /**
     * Raw-typed so that one field can hold either adapter; it is bound to scoreList or
     * withdrawBeanList in init.
     */
    private BaseQuickAdapter mAdapter;
    /**
     * Host activity, used for the refresh header, status colours, the HTTP helper and
     * showCurrScore.
     */
    private UserScoreActivity context;

    @ViewInject(R.id.sp_refresh)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.view_no_data)
    private View view_no_data;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    /**
     * Keeping type in the arguments Bundle lets onCreate read it back when the system re-creates
     * the fragment.
     */
    public static ScoreFragment newInstance( int type) {
        ScoreFragment fragment = new ScoreFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated, injected and set up once per instance; later calls return the
        // cached view, so init does not run again and the lists and adapter keep their rows.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_score, container, false);
            ViewUtils.inject(this,rootView);
            // The cast throws ClassCastException if the fragment is hosted by any other activity.
            context= (UserScoreActivity) getActivity();
            init();
        }
        return rootView;
    }

    private void init(){
        // The empty-state hint depends on which list this fragment shows.
        String hintStr=type==1?"暂无积分明细":"暂无提现记录";
        tv_nodata_desc.setText(hintStr);

        mRefreshLayout.setRefreshHeader(new AjcHeader(context));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting before the request makes it ask for page 1 and makes the Handler treat
                // the reply as a replacement.
                currPage=1;
                if(type==1){
                    getScoreData();
                }else {
                    getMoneyData();
                }
            }
        });
        if(type==1){
            scoreList =new ArrayList<>();
            mAdapter=new BaseQuickAdapter<LogInfo, BaseViewHolder>(R.layout.item_score_list, scoreList) {
                @Override
                protected void convert(BaseViewHolder helper, LogInfo item) {
                    // A value containing "-" gets no prefix; anything else gets "+" before
                    // formatIntNum's output. For example, "15" becomes "+" plus formatted "15",
                    // "-5" keeps its own sign, and a null value is treated as "0", so it shows as
                    // positive.
                    String payPoint=StringUtils.checkStr(item.pay_points,"0").contains("-")?"":"+";
                    payPoint+=StringUtils.formatIntNum(StringUtils.checkStr(item.pay_points,"0"));
                    helper.setText(R.id.tv_desc,StringUtils.checkStr(item.change_desc))
                            .setText(R.id.tv_date, StringUtils.checkStr(item.change_time))
                            .setText(R.id.tv_pay_points,payPoint)
                            .setChecked(R.id.tv_pay_points,!StringUtils.checkStr(item.pay_points,"0").contains("-"));
                }
            };
            recycleview.setAdapter(mAdapter);
            recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        }else {
            withdrawBeanList=new ArrayList<>();
            mAdapter=new BaseQuickAdapter<UserWithdrawData.WithdrawBean, BaseViewHolder>(R.layout.item_withdraw_list, withdrawBeanList) {
                @Override
                protected void convert(BaseViewHolder helper, UserWithdrawData.WithdrawBean item) {
                    helper.setText(R.id.tv_bank_info,"【"+StringUtils.checkStr(item.bank_account_name)+"】"+StringUtils.checkStr(item.bank_name))
                            .setText(R.id.tv_bank_num, StringUtils.checkStr(item.bank_account_number))
                            .setText(R.id.tv_date, StringUtils.checkStr(item.add_date))
                            .setText(R.id.tv_money,StringUtils.formatMoney(StringUtils.checkStr(item.deposit_money,"0.00")))
                            .setText(R.id.tv_status,StringUtils.checkStr(item.status_txt));
                    // Status 2 is green, -1 uses color_3, and every other status falls back to
                    // main_red.
                    switch (item.status){
                        case 2:
                            helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context,R.color.color_green));
                            break;
                        case -1:
                            helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context,R.color.color_3));
                            break;
                        default:
                            helper.setTextColor(R.id.tv_status, ContextCompat.getColor(context,R.color.main_red));
                            break;

                    }
                }
            };
            recycleview.setAdapter(mAdapter);
            recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        }

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page is raised before the request, so the request asks for the next page;
                // after a failed load it is not lowered again.
                currPage++;
                if(type==1){
                    getScoreData();
                }else {
                    getMoneyData();
                }
            }
        },recycleview);

        // Starts a refresh through the layout, which runs the listener above and loads page 1 when
        // the fragment is first built.
        mRefreshLayout.autoRefresh();

    }

    /**
     * Reloads page 1 of whichever list this fragment shows when an event is posted with this tag,
     * whatever the value of type.
     */
    @Subscriber(tag = "WITHDRAW_OK")
    public void refreshData(String msg) {
        currPage=1;
        if(type==1){
            getScoreData();
        }else {
            getMoneyData();
        }
    }

    /**
     * The what codes 10009 and 10087 (10010 and 10088 for a later page) must match the last
     * argument passed to getData in getScoreData and getMoneyData.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 10009:
                case 10010:
                    UserScoreOrCreditAllData scoreOrCreditAllData= (UserScoreOrCreditAllData) msg.obj;
                    // A later page asked for before the list was reloaded belongs to the old list.
                    if(msg.what==10010&&currPage==1) break;
                    if(scoreOrCreditAllData.isSuccess()){
                        // First page: pass the totals to the activity, then replace the list
                        // contents.
                        if(currPage==1){
                            context.showCurrScore(scoreOrCreditAllData.data.user_pay_points,scoreOrCreditAllData.data.pay_points_withdrawal_money);
                            scoreList.clear();
                            scoreList.addAll(scoreOrCreditAllData.data.log_list);
                            mRefreshLayout.finishRefresh();
                            // The same list instance is handed back to the adapter, so the adapter
                            // keeps working on scoreList.
                            mAdapter.setNewData(scoreList);
                            // 20 is the limit sent in the request, so a short page means nothing
                            // is left. For example, 12 rows stop load-more, while exactly 20 leave
                            // it enabled and the next request may return an empty page.
                            if(scoreOrCreditAllData.data.log_list.size()<20){
                                mAdapter.loadMoreEnd();
                            }
                        }else {
                            // On later pages, a full page of 20 re-arms load-more through
                            // loadMoreComplete, and a shorter one ends it.
                            if(scoreOrCreditAllData.data.log_list.size()<20){
                                mAdapter.loadMoreEnd();
                            }else {
                                mAdapter.loadMoreComplete();
                            }
                            scoreList.addAll(scoreOrCreditAllData.data.log_list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else {
                        ToastUtils.getInstance().showToast(scoreOrCreditAllData.getMsg());
                        // On failure, a first-page load only stops the refresh spinner and keeps
                        // the old rows.
                        if(currPage==1){
                            mRefreshLayout.finishRefresh();
                        }else {
                            // A failed later page ends load-more with the footer hidden, so no
                            // more pages are asked for until the next refresh.
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    // The empty check runs after both success and failure, so a failed first load
                    // with no earlier rows shows the no-data view.
                    if(scoreList.size()>0){
                        view_no_data.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    }else {
                        view_no_data.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    break;
                case 10087:
                case 10088:
                    UserWithdrawData withdrawData= (UserWithdrawData) msg.obj;
                    // Same guard as above: a later withdrawal page that arrives after a refresh
                    // has reset currPage is dropped.
                    if(msg.what==10088&&currPage==1) break;
                    // The withdrawal reply follows the same replace-or-append and 20-row end rules
                    // as the points reply, without passing any totals to the activity.
                    if(withdrawData.isSuccess()){
                        if(currPage==1){
                            withdrawBeanList.clear();
                            withdrawBeanList.addAll(withdrawData.data.withdrawal_list);
                            mRefreshLayout.finishRefresh();
                            mAdapter.setNewData(withdrawBeanList);
                            if(withdrawData.data.withdrawal_list.size()<20){
                                mAdapter.loadMoreEnd();
                            }
                        }else {
                            if(withdrawData.data.withdrawal_list.size()<20){
                                mAdapter.loadMoreEnd();
                            }else {
                                mAdapter.loadMoreComplete();
                            }
                            withdrawBeanList.addAll(withdrawData.data.withdrawal_list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else {
                        ToastUtils.getInstance().showToast(withdrawData.getMsg());
                        if(currPage==1){
                            mRefreshLayout.finishRefresh();
                        }else {
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    if(withdrawBeanList.size()>0){
                        view_no_data.setVisibility(View.GONE);
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    }else {
                        view_no_data.setVisibility(View.VISIBLE);
                        mRefreshLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Sends type, the current page and a limit of 20; that limit must match the 20-row threshold
     * checked in the Handler.
     */
    private void getScoreData(){
        Params param=new Params();
        param.put("type",type+"");
        param.put("page",currPage+"");
        param.put("limit","20");
        String url= Config.getUrlPost("user","getUserPayPoints");
        HttpResults results=new HttpResults(context,handler,false,"正在加载积分明细...");
        // The what code depends on currPage at the moment the request is sent, which is what lets
        // the Handler recognise a stale later page.
        results.getData(url,HttpResults.HTTPPOST,new UserScoreOrCreditAllData(),param,currPage==1?10009:10010);
    }

    private void getMoneyData(){
        Params param=new Params();
        param.put("page",currPage+"");
        param.put("limit","20");
        String url= Config.getUrlPost("user","getPayPointsWithdrawalList");
        HttpResults results=new HttpResults(context,handler,false,"正在加载提现记录...");
        // Unlike the points request, this one sends no type parameter.
        results.getData(url,HttpResults.HTTPPOST,new UserWithdrawData(),param,currPage==1?10087:10088);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            // Dropping queued messages stops pending replies from touching views after the
            // fragment is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
