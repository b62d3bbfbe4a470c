/*
 * Shows a single paged list of balance-change log entries inside UserCreditCenterActivity;
 * fragmentType is sent to the server as the "type" filter. A pull-to-refresh loads page 1 and a
 * load-more scroll asks for the next page. Replies come back to the Handler tagged 10009 for the
 * first page or 10010 for later ones: a first page replaces logList and sends the account totals
 * to the host activity, and later pages append. A page shorter than the 20-row limit ends
 * load-more, and an empty list swaps in the no-data view.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.UserCreditCenterActivity;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.LogInfo;
import com.evrotec.lovebuildingmaterials.data.UserScoreOrCreditAllData;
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

public class UserCreditFragment extends BaseFragment {

    private View rootView;
    /**
     * Read from the arguments in onCreate and sent as the "type" request parameter; without
     * arguments it stays 0.
     */
    private int fragmentType;
    /**
     * One-based page shared by the listeners and the Handler; the Handler reads it to choose
     * between replacing and appending rows.
     */
    private int currPage=1;
    private ArrayList<LogInfo> logList;
    private BaseQuickAdapter mAdapter;
    private UserCreditCenterActivity context;

    @ViewInject(R.id.sp_refresh)
    private SmartRefreshLayout mRefreshLayout;
    @ViewInject(R.id.view_no_data)
    private View view_no_data;
    @ViewInject(R.id.tv_nodata_desc)
    private TextView tv_nodata_desc;
    @ViewInject(R.id.recycleview)
    private RecyclerView recycleview;

    public static UserCreditFragment newInstance( int fragmentType) {
        UserCreditFragment fragment = new UserCreditFragment();
        Bundle args = new Bundle();
        args.putInt("fragmentType", fragmentType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("fragmentType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is built once per instance, so init and its automatic first refresh run only on
        // the first call.
        if(rootView==null){
            rootView = inflater.inflate(R.layout.fragment_score, container, false);
            ViewUtils.inject(this,rootView);
            // The cast ties this fragment to UserCreditCenterActivity, whose showCredictAcount
            // receives the totals.
            context= (UserCreditCenterActivity) getActivity();
            init();
        }
        return rootView;
    }

    private void init(){
        String hintStr="暂无相关数据";
        tv_nodata_desc.setText(hintStr);

        mRefreshLayout.setRefreshHeader(new AjcHeader(context));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting first makes both the request and the Handler treat the reply as a
                // fresh first page.
                currPage=1;
                getScoreData(false);
            }
        });

        logList =new ArrayList<>();
        mAdapter=new BaseQuickAdapter<LogInfo, BaseViewHolder>(R.layout.item_score_list, logList) {
            @Override
            protected void convert(BaseViewHolder helper, LogInfo item) {
                // The sign is taken from user_money, with null treated as "0". For example, "-30"
                // shows as is, while "30" gets a "+" prefix before formatIntNum's output.
                String money=StringUtils.checkStr(item.user_money,"0");
                String payPoint=money.contains("-")?"":"+";
                payPoint+=StringUtils.formatIntNum(money);
                helper.setText(R.id.tv_desc,StringUtils.checkStr(item.change_desc))
                        .setText(R.id.tv_date, StringUtils.checkStr(item.change_time))
                        .setText(R.id.tv_pay_points,payPoint)
                        .setChecked(R.id.tv_pay_points,!money.contains("-"));
            }
        };
        recycleview.setAdapter(mAdapter);
        recycleview.setLayoutManager(new LinearLayoutManager(context));

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request; a failed page leaves it raised, and only a refresh
                // resets it.
                currPage++;
                getScoreData(false);
            }
        },recycleview);

        // Starts the first refresh, which calls the listener above and loads page 1.
        mRefreshLayout.autoRefresh();

    }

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
                        if(currPage==1){
                            // The totals are only updated from first-page replies, so loading
                            // later pages does not change them.
                            context.showCredictAcount(scoreOrCreditAllData.data.user_money_amount,scoreOrCreditAllData.data.user_money_dead_line);
                            logList.clear();
                            logList.addAll(scoreOrCreditAllData.data.log_list);
                            mRefreshLayout.finishRefresh();
                            mAdapter.setNewData(logList);
                            // 20 matches the requested limit. For example, a first page of 7 rows
                            // ends load-more at once.
                            if(scoreOrCreditAllData.data.log_list.size()<20){
                                mAdapter.loadMoreEnd();
                            }
                        }else {
                            // A full later page re-arms load-more; a shorter one ends it.
                            if(scoreOrCreditAllData.data.log_list.size()<20){
                                mAdapter.loadMoreEnd();
                            }else {
                                mAdapter.loadMoreComplete();
                            }
                            logList.addAll(scoreOrCreditAllData.data.log_list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }else {
                        ToastUtils.getInstance().showToast(scoreOrCreditAllData.getMsg());
                        if(currPage==1){
                            mRefreshLayout.finishRefresh();
                        }else {
                            // A failed later page ends load-more with the footer hidden until the
                            // next pull-to-refresh.
                            mAdapter.loadMoreEnd(true);
                        }
                    }
                    // Runs after both success and failure, so the no-data view shows whenever
                    // logList ends up empty.
                    if(logList.size()>0){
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
     * isLoading is passed to HttpResults as its third argument; both call sites in this class pass
     * false.
     */
    private void getScoreData(boolean isLoading){
        Params param=new Params();
        param.put("type",fragmentType+"");
        param.put("page",currPage+"");
        param.put("limit","20");
        String url= Config.getUrlPost("user","getUserMoney");
        HttpResults results=new HttpResults(context,handler,isLoading,"正在积分列表...");
        // The what code is chosen from currPage when the request is sent, matching the two cases
        // the Handler accepts.
        results.getData(url,HttpResults.HTTPPOST,new UserScoreOrCreditAllData(),param,currPage==1?10009:10010);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handler!=null){
            // Clears pending replies so that none reach this fragment's views after it is
            // destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
