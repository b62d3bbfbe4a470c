/*
 * Builds the account tab: a profile header, a four-cell order grid with pending counts, a tools
 * grid whose entries depend on the cached user's flags, and a credit or cash balance panel. Data
 * moves one way. The get... methods post requests through HttpResults with the shared handler.
 * Each response returns to handleMessage under the code sent with its request, and is stored or
 * cached before a show... method updates the views. showUserInfo reads the user from BaseUtil and
 * rebuilds the tools list through initToolsData, so toolsIcons and toolsAdapter must exist before
 * it runs. Event bus subscribers refetch data on login, inviter and withdraw events and reset the
 * views on logout.
 */
package com.evrotec.lovebuildingmaterials.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.google.gson.Gson;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.AddressManagerActivity;
import com.evrotec.lovebuildingmaterials.activity.AuthStep1Activity;
import com.evrotec.lovebuildingmaterials.activity.AuthStep2Activity;
import com.evrotec.lovebuildingmaterials.activity.DealerInfoActivity;
import com.evrotec.lovebuildingmaterials.activity.EvaluateOrderListActivity;
import com.evrotec.lovebuildingmaterials.activity.LoginActivity;
import com.evrotec.lovebuildingmaterials.activity.MessageCatListActivity;
import com.evrotec.lovebuildingmaterials.activity.OrderListActivity;
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity;
import com.evrotec.lovebuildingmaterials.activity.RongJinActivity;
import com.evrotec.lovebuildingmaterials.activity.TicketAddressApplyActivity;
import com.evrotec.lovebuildingmaterials.activity.TicketApplyListActivity;
import com.evrotec.lovebuildingmaterials.activity.UserCollectActivity;
import com.evrotec.lovebuildingmaterials.activity.UserCouponActivity;
import com.evrotec.lovebuildingmaterials.activity.UserScoreActivity;
import com.evrotec.lovebuildingmaterials.activity.UserSettingActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybApplyActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybAuthActivity;
import com.evrotec.lovebuildingmaterials.activity.xyb.XybHomeActivity;
import com.evrotec.lovebuildingmaterials.adapter.GridViewMineAdapter;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.base.BaseFragment;
import com.evrotec.lovebuildingmaterials.data.AccountInfo;
import com.evrotec.lovebuildingmaterials.data.CashInfo;
import com.evrotec.lovebuildingmaterials.data.ConfigData;
import com.evrotec.lovebuildingmaterials.data.CreditInfo;
import com.evrotec.lovebuildingmaterials.data.DKUrlData;
import com.evrotec.lovebuildingmaterials.data.GridViewItemBean;
import com.evrotec.lovebuildingmaterials.data.UserCreditData;
import com.evrotec.lovebuildingmaterials.data.UserInfo;
import com.evrotec.lovebuildingmaterials.data.UserInfoData;
import com.evrotec.lovebuildingmaterials.data.UserOrderNumData;
import com.evrotec.lovebuildingmaterials.data.XybStateData;
import com.evrotec.lovebuildingmaterials.defindview.AjcHeader;
import com.evrotec.lovebuildingmaterials.defindview.MyGridView;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.utils.UmengEventUtils;
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils;
import com.evrotec.lovebuildingmaterials.view.CommDialog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * The host activity must be both an AppCompatActivity and a BaseActivity, because context is cast
 * to each for the call dialog and the click tracking.
 */
public class MineFragment extends BaseFragment {

    @ViewInject(R.id.iv_message)
    private ImageView iv_message;
    @ViewInject(R.id.iv_setting)
    private ImageView iv_setting;
    @ViewInject(R.id.iv_user_img)
    private ImageView iv_user_img;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.iv_user_level)
    private ImageView iv_user_level;
    @ViewInject(R.id.tv_auth)
    private TextView tv_auth;
    @ViewInject(R.id.tv_go_auth)
    private TextView tv_go_auth;
    @ViewInject(R.id.tv_auth_icon)
    private TextView tv_auth_icon;
    @ViewInject(R.id.tv_user_address)
    private TextView tv_user_address;
    @ViewInject(R.id.tv_look_more)
    private TextView tv_look_more;

    @ViewInject(R.id.gv_order)
    private MyGridView gv_order;

    @ViewInject(R.id.gv_tools)
    private MyGridView gv_tools;

    @ViewInject(R.id.llt_user_credit)
    private LinearLayout llt_user_credit;
    @ViewInject(R.id.tv_credit_total)
    private TextView tv_credit_total;
    @ViewInject(R.id.tv_credit_used)
    private TextView tv_credit_used;
    @ViewInject(R.id.tv_credit_balance)
    private TextView tv_credit_balance;
    @ViewInject(R.id.rlt_user_crash)
    private RelativeLayout rlt_user_crash;
    @ViewInject(R.id.tv_balance)
    private TextView tv_balance;
    /**
     * The refresh spinner is stopped either at once in the refresh listener or when the user info
     * reply reaches the handler.
     */
    @ViewInject(R.id.sp_refresh)
    private SmartRefreshLayout mRefreshLayout;

    /**
     * Taken from getActivity in onCreateView, before init runs, so every later use refers to the
     * hosting activity.
     */
    private Activity context;
    /**
     * Kept in a field so the dialog's own click listener can dismiss it after dialling.
     */
    private CommDialog commDialog;
    @ViewInject(R.id.tv_notice_count)
    private TextView tv_notice_count;

    /**
     * Four order cells are built once in init, and showOrderNumInfo writes the counts into indices
     * 0 to 3 by position.
     */
    private List<GridViewItemBean> orderList;
    /**
     * Rebuilt on each showUserInfo call. toolsAdapter holds this same list instance, and each
     * item's type, not its position, decides what a tap does.
     */
    private List<GridViewItemBean> toolsList;
    /**
     * Holds the labels from the tools_text array; initToolsData clears and refills it.
     */
    private List<String> toolsTextList;
    /**
     * Icons for the fixed tools, matched to labels by index, so tools_text may hold no more
     * entries than this list.
     */
    private List<Integer> toolsIcons;
    /**
     * Snapshot of the cached user taken by the last showUserInfo call; it is null when no user is
     * cached.
     */
    private UserInfo userData;
    private GridViewMineAdapter toolsAdapter;
    private GridViewMineAdapter orderAdapter;
    /**
     * Last order counts received; null until the first successful count reply.
     */
    private UserOrderNumData.UserOrderNum userOrderNum;
    @ViewInject(R.id.scrollview)
    private NestedScrollView scrollview;

    /**
     * Receives every HTTP result. msg.what is the code a get... method passed to
     * HttpResults.getData, and msg.obj is the response object of the type passed with it. The
     * no-argument Handler uses the looper of the thread that builds the fragment.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On success the user is saved through BaseUtil first, because showUserInfo reads
                // it back from there. The pull-to-refresh spinner is stopped only in this case, so
                // a refresh ends when the user info reply arrives.
                case 10064:
                    UserInfoData resultData = (UserInfoData) msg.obj;
                    if (resultData != null && resultData.data != null && resultData.isSuccess()) {
                        BaseUtil.saveUserInfo(resultData.data);
                        showUserInfo();
                    } else {
                        ToastUtils.getInstance().showToast(resultData.getMsg());
                    }
                    mRefreshLayout.finishRefresh();
                    break;
                // The counts are stored in userOrderNum and then pushed into the order grid and
                // the red-point event.
                case 10065:
                    UserOrderNumData data = (UserOrderNumData) msg.obj;
                    if (data.isSuccess()) {
                        userOrderNum = data.data;
                        showOrderNumInfo();
                    } else {
                        ToastUtils.getInstance().showToast(data.getMsg());
                    }
                    break;
                // The nested objects checked here are read by showCreditInfo without further null
                // checks.
                case 10133:
                    UserCreditData creditData = (UserCreditData) msg.obj;
                    if (creditData != null && creditData.getData() != null && creditData.getData().getAccountInfo() != null) {
                        showCreditInfo(creditData.getData().getAccountInfo());
                    } else {
                        ToastUtils.getInstance().showToast(creditData.getMsg());
                    }
                    break;
                // The monthly credit status requested for tool type 9 picks the next screen.
                // Status strings not listed here do nothing.
                case 10107:
                    XybStateData xybStateData = (XybStateData) msg.obj;
                    if (xybStateData.isSuccess()) {
                        switch (xybStateData.data.account_status) {
                            case "WAIT_CERT"://待认证

                                startActivity(new Intent(context, XybAuthActivity.class));
                                break;
                            // WAIT_APPLY, APPLY_FAILED and APPLY_VERIFYING fall through to one
                            // branch, and the apply screen receives the status as the "state"
                            // extra.
                            case "WAIT_APPLY"://待申请

                            case "APPLY_FAILED"://申请失败（审核拒绝）

                            case "APPLY_VERIFYING"://审核中

                                startActivity(new Intent(context, XybApplyActivity.class).putExtra("state", xybStateData.data.account_status));
                                break;
                            // Saved apply data under SP_XYB_APPLY_DATA is removed before the home
                            // screen opens with the total and balance amounts as extras.
                            case "APPLY_SUCCESS"://"开户成功"

                                SharedPreferencesUtil.removeKey(context, "SP_XYB_APPLY_DATA");
                                startActivity(new Intent(context, XybHomeActivity.class)
                                          .putExtra("total",xybStateData.data.total_amount)
                                          .putExtra("balance",xybStateData.data.balance_amount));
                                break;
                            case "CLOSED"://"月结关闭"
                                ToastUtils.getInstance().showToast("信用月结已关闭，请联系业务员");
                                break;
                        }

                    }else {
                        ToastUtils.getInstance().showToast(xybStateData.getMsg());
                    }

                    break;
                // Login URL replies for tool types 10, 11 and 12 are all parsed as DKUrlData. A
                // successful reply with a non-empty login_url opens PublicWebActivity with that
                // address as "url"; any other reply shows the server message.
                case 10131:
                    DKUrlData dkUrlData = (DKUrlData) msg.obj;
                    if (dkUrlData.isSuccess() && !dkUrlData.data.login_url.isEmpty()) {
                        Intent intent = new Intent(context, PublicWebActivity.class);
                        intent.putExtra("url", dkUrlData.data.login_url);
                        startActivity(intent);
                    } else {
                        ToastUtils.getInstance().showToast(dkUrlData.getMsg());
                    }
                    break;
                // Same handling as code 10131, for the request sent by getLXUrl.
                case 10138:
                    DKUrlData lxUrlData = (DKUrlData) msg.obj;
                    if (lxUrlData.isSuccess() && !lxUrlData.data.login_url.isEmpty()) {
                        Intent intent = new Intent(context, PublicWebActivity.class);
                        intent.putExtra("url", lxUrlData.data.login_url);
                        startActivity(intent);
                    } else {
                        ToastUtils.getInstance().showToast(lxUrlData.getMsg());
                    }

                    break;
                // Same handling again, for the request sent by getFDUrl.
                case 10141:
                    DKUrlData fdUrlData = (DKUrlData) msg.obj;
                    if (fdUrlData.isSuccess() && !fdUrlData.data.login_url.isEmpty()) {
                        Intent intent = new Intent(context, PublicWebActivity.class);
                        intent.putExtra("url", fdUrlData.data.login_url);
                        startActivity(intent);
                    } else {
                        ToastUtils.getInstance().showToast(fdUrlData.getMsg());
                    }

                    break;

            }

        }

        ;
    };
    /**
     * All four must be granted before any of the web login pages for tool types 10 to 12 is
     * fetched.
     */
    private String[] permission = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Takes no arguments; all state comes from cached user data and server requests.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be injected before init, because init uses mRefreshLayout and both grids
        // straight away.
        View rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        ViewUtils.inject(this, rootView);
        context = getActivity();
        init();
        return rootView;
    }

    /**
     * Bound by view id through the annotation. An id that reaches the switch without a matching
     * case does nothing beyond the login check.
     */
    @OnClick({2131362438, 2131362409, 2131362556, 2131362456, 2131363068, 2131363222, 2131363069, 2131362557,
            2131362804, 2131363351, 2131363291})
    public void onClick(View v) {
        // For every bound view, a signed-out user is sent to login before the id is checked.
        if (!BaseUtil.isLogin()) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            return;
        }
        switch (v.getId()) {
            case R.id.iv_message:
                startActivity(new Intent(context, MessageCatListActivity.class));
                break;
            case R.id.iv_setting:
                // The inviter extra falls back to an empty string when there is no cached user or
                // no inviter.
                startActivity(new Intent(context, UserSettingActivity.class).putExtra("inviter", userData != null && userData.inviter != null ? userData.inviter : ""));
                break;
            case R.id.tv_auth_icon:
                // Opens step two with the user's type and a status value of 1.
                startActivity(new Intent(context, AuthStep2Activity.class).putExtra("type", userData.user_type).putExtra("status", 1));
                break;
            case R.id.tv_go_auth:
                startActivity(new Intent(context, AuthStep1Activity.class));
                break;
            // Both views open the full order list with order_type 0.
            case R.id.tv_order_title:
            case R.id.tv_look_more:
                UmengEventUtils.uMineClick((BaseActivity) context, "我的订单");
                startActivity(new Intent(context, OrderListActivity.class).putExtra("order_type", 0));
                break;

        }
    }

    /**
     * The lists, refresh listener, both adapters and toolsIcons are all set up before showUserInfo
     * runs. That call fills toolsList through initToolsData and needs toolsIcons and toolsAdapter.
     */
    private void init() {
        orderList = new ArrayList<>();
        toolsList = new ArrayList<>();
        toolsTextList = new ArrayList<>();
        mRefreshLayout.setRefreshHeader(new AjcHeader(context));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Signed in, a pull re-runs the login-success fetches, and the spinner ends when
                // user info returns. Signed out, the spinner stops at once and login opens.
                if (BaseUtil.isLogin()) {
                    loginSuccess("");
                } else {
                    mRefreshLayout.finishRefresh();
                    startActivity(new Intent(context, LoginActivity.class));
                }

            }
        });
        //我的订单
        List<String> orderText = Arrays.asList(getResources().getStringArray(R.array.order_status));
        // One icon per order_status label, matched by index. The array may hold at most four
        // entries, and showOrderNumInfo needs at least four.
        List<Integer> orderImg = Arrays.asList(R.mipmap.icon_unpay, R.mipmap.icon_unsend, R.mipmap.icon_unreceive, R.mipmap.icon_order_unevaluate);
        for (int i = 0; i < orderText.size(); i++) {
            // Each order item's type is its index, 0 to 3.
            GridViewItemBean itemBean = new GridViewItemBean(i, orderText.get(i), orderImg.get(i));
            orderList.add(itemBean);
        }
        orderAdapter = new GridViewMineAdapter(context, orderList);
        gv_order.setAdapter(orderAdapter);
        gv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!BaseUtil.isLogin()) {
                    ToastUtils.getInstance().showToast("请先登录!");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    UmengEventUtils.uMineClick((BaseActivity) context, "我的订单");
                    return;
                }
                Intent intent = new Intent();
                int type = 0;
                // Grid position maps to order_type: 0 to 1, 1 to 2 and 2 to 3 on
                // OrderListActivity, and 3 to 6 on EvaluateOrderListActivity.
                switch (position) {
                    case 0://待付款
                        intent.setClass(context, OrderListActivity.class);
                        type = 1;
                        break;
                    case 1://待发货

                        intent.setClass(context, OrderListActivity.class);
                        type = 2;
                        break;
                    case 2://待收货

                        intent.setClass(context, OrderListActivity.class);
                        type = 3;
                        break;
                    case 3://待评价
                        intent.setClass(context, EvaluateOrderListActivity.class);
                        type = 6;
                        break;
                }
                intent.putExtra("order_type", type);
                startActivity(intent);
            }
        });
        //我的工具
        toolsIcons = Arrays.asList(R.mipmap.icon_fenxiao, R.mipmap.icon_collect, R.mipmap.icon_mycoupon, R.mipmap.icon_lable_score, R.mipmap.icon_myaddress, R.mipmap.icon_user_invoice, R.mipmap.icon_bill);
        toolsAdapter = new GridViewMineAdapter(context, toolsList);
        gv_tools.setAdapter(toolsAdapter);
        gv_tools.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!BaseUtil.isLogin()) {
                    ToastUtils.getInstance().showToast("请先登录!");
                    Intent intent = new Intent(context, LoginActivity.class);
                    startActivity(intent);
                    return;
                }
                Intent intent = new Intent();
                // The switch is on the item's type, because added entries such as 13 and 7 sit at
                // positions that differ from their type.
                switch (toolsList.get(position).type) {
                    case 9://徙木月结
                        getXYBState(true);
                        break;
                    case 13://经销中心
                        // A user whose is_dealers flag is 1 opens the dealer screen; anyone else
                        // gets a web page built from the cached base config.
                        if (BaseUtil.getUserInfo().is_dealers == 1) {
                            intent.setClass(context, DealerInfoActivity.class);
                            startActivity(intent);
                        } else {
                            // Gson returns null for the empty default, so nothing opens until a
                            // base config has been saved.
                            Object configJson = SharedPreferencesUtil.getData(context, "SP_BASE_CONFIG", "");
                            ConfigData.ConfigInfo configInfo = new Gson().fromJson(configJson.toString(), ConfigData.ConfigInfo.class);
                            if (configInfo != null) {
                                // A missing dealers_url becomes an empty string.
                                String dealers_url = StringUtils.checkStr(configInfo.dealers_url, "");
                                intent.setClass(context, PublicWebActivity.class);
                                intent.putExtra("title", "经销返点").putExtra("url", dealers_url);
                                startActivity(intent);
                            }

                        }

                        break;
                    case 7://客服电话
                        showCallPhoneDialog();
                        break;
                    case 0:
                        UmengEventUtils.uMineClick((BaseActivity) context, "我的分销");
                        // The page address is built from a fixed base, the current session key,
                        // and fixed platform and version query values.
                        StringBuffer urlPost = new StringBuffer();
                        urlPost.append("https://appapi.example/index.php/user/getAffiliate?sess_key=").append(BaseUtil.getSesskey())
                                .append("&os=Android&version_code=202401261");

                        intent.setClass(context, PublicWebActivity.class);
                        intent.putExtra("title", "我的分销").putExtra("url", urlPost.toString());
                        startActivity(intent);
                        break;
                    case 1: //我的收藏
                        intent.setClass(context, UserCollectActivity.class);
                        startActivity(intent);
                        break;
                    case 2: //我的优惠券
                        intent.setClass(context, UserCouponActivity.class);
                        startActivity(intent);
                        break;
                    case 3: //我的积分
                        intent.setClass(context, UserScoreActivity.class);
                        startActivity(intent);
                        break;
                    case 4: //我的地址
                        intent.setClass(context, AddressManagerActivity.class);
                        startActivity(intent);
                        break;
                    case 5: //发票信息
                        intent.setClass(context, TicketAddressApplyActivity.class);
                        startActivity(intent);
                        break;
                    case 6: //发票申请记录
                        intent.setClass(context, TicketApplyListActivity.class);
                        startActivity(intent);
                        break;
                    case 8://茸金网
                        intent.setClass(context, RongJinActivity.class);
                        startActivity(intent);
                        break;
                    case 10:
                    case 11:
                    case 12:
                        //信用月结，需先获取权限
                        checkPermission(toolsList.get(position).type);
                        break;

                }
            }
        });


        // The header and tools grid are filled from cached data at once, then refreshed from the
        // server when signed in. Only the user info request passes true.
        showUserInfo();
        if (BaseUtil.isLogin()) {
            getMineData(true);
            getOrderNumData(false);
            getCreditData(false);
        }


    }


    /**
     * Only the confirm button acts in this listener; any other view id from the dialog is ignored
     * here.
     */
    private void showCallPhoneDialog() {
        commDialog = new CommDialog("拨号", "确认拨打客服电话吗？", "等一等", "立即拨打", v -> {
            switch (v.getId()) {
                case R.id.tv_ok://立即拨打

                    BaseUtil.callKefu(context);
                    commDialog.dismiss();
                    break;
            }
        });
        // Shown with the host's support fragment manager, so the host must be an
        // AppCompatActivity.
        commDialog.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
    }

    /**
     * Rebuilds the tools grid in place. Fixed entries take types equal to their index, at most one
     * credit entry is chosen by the first true flag, then the dealer center (13) and phone (7)
     * come last. Example: seven labels with only support_dk_baoli true give types 0 to 6, then 10,
     * 13 and 7.
     */
    private void initToolsData() {
        toolsList.clear();
        toolsTextList.clear();
        //初始配置
        toolsTextList.addAll(Arrays.asList(BaseApplication.mContext.getResources().getStringArray(com.evrotec.lovebuildingmaterials.R.array.tools_text)));
        for (int i = 0; i < toolsTextList.size(); i++) {
            GridViewItemBean itemBean = new GridViewItemBean(i, toolsTextList.get(i), toolsIcons.get(i));
            toolsList.add(itemBean);
        }
        //动态添加
        if (BaseUtil.isLogin() && userData != null) {
            if (userData.support_ximu_credit) {
                toolsList.add(new GridViewItemBean(8, "茸金网", R.mipmap.icon_rongjin));
            } else if (userData.support_ximu_baoli) {
                toolsList.add(new GridViewItemBean(9, "徙木月结", R.mipmap.icon_xyb));
            } else if (userData.support_dk_baoli) {
                toolsList.add(new GridViewItemBean(10, "信用月结", R.mipmap.icon_xyb));
            } else if (userData.support_lx_baoli) {
                toolsList.add(new GridViewItemBean(11, "信用月结", R.mipmap.icon_xyb));
            } else if (userData.support_fd_baoli) {
                toolsList.add(new GridViewItemBean(12, "信用月结", R.mipmap.icon_xyb));
            }
        }
        // These two entries are added even when signed out.
        toolsList.add(new GridViewItemBean(13, "经销中心", R.mipmap.icon_rate));
        toolsList.add(new GridViewItemBean(7, "客服电话", R.mipmap.icon_phone));
        // toolsAdapter shares this list object, so notifying it is enough to redraw.
        toolsAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the cached user and fills the header when signed in and attached, or resets the header
     * to the signed-out state otherwise. The tools grid is rebuilt in both cases unless the early
     * return below is hit.
     */
    public void showUserInfo() {
        userData = BaseUtil.getUserInfo();
        // The signed-in branch also needs the fragment attached; when it is not, the signed-out
        // reset runs instead.
        if (BaseUtil.isLogin() && userData != null && isAdded()) {
            tv_user_address.setVisibility(View.VISIBLE);
            ImageLoaderUtil.showImg(userData.getHeadimg(), iv_user_img, R.mipmap.app_logo);
            tv_name.setText(StringUtils.checkStr(userData.show_name));
            // A certify_status other than 0, 1 or 2 leaves the three auth views as they were.
            switch (userData.certify_status) { //0:未认证，1：已提交认证，2：已认证
                case 0:
                    tv_auth.setVisibility(View.VISIBLE);
                    tv_go_auth.setVisibility(View.VISIBLE);
                    tv_auth_icon.setVisibility(View.GONE);
                    break;
                case 1:
                    tv_auth.setVisibility(View.GONE);
                    tv_go_auth.setVisibility(View.GONE);
                    tv_auth_icon.setVisibility(View.VISIBLE);
                    tv_auth_icon.setText("认证审核中");
                    break;
                case 2:
                    tv_auth.setVisibility(View.GONE);
                    tv_go_auth.setVisibility(View.GONE);
                    tv_auth_icon.setVisibility(View.VISIBLE);
                    tv_auth_icon.setText("已认证");
                    break;
            }
            // The rank name reuses tv_user_address and hides it when empty, overriding the VISIBLE
            // set above.
            if (TextUtils.isEmpty(userData.getUser_rank_name())) {
                tv_user_address.setVisibility(View.GONE);
            } else {
                tv_user_address.setVisibility(View.VISIBLE);
                tv_user_address.setText(userData.getUser_rank_name());
            }
            // The badge is shown first; cases 3 to 5 swap the image, while ratings 1, 2 and
            // any other value hide the badge.
            iv_user_level.setVisibility(View.VISIBLE);
            switch (userData.getStar()) {
                case 3:
                    iv_user_level.setImageResource(R.mipmap.icon_user_level3);
                    break;
                case 4:
                    iv_user_level.setImageResource(R.mipmap.icon_user_level4);
                    break;
                case 5:
                    iv_user_level.setImageResource(R.mipmap.icon_user_level5);
                    break;
                case 1:
                case 2:
                default:
                    iv_user_level.setImageResource(R.mipmap.icon_user_level12);
                    iv_user_level.setVisibility(View.GONE);
                    break;
            }

        } else {
            tv_user_address.setVisibility(View.GONE);
            iv_user_level.setVisibility(View.GONE);
            tv_auth.setVisibility(View.GONE);
            tv_go_auth.setVisibility(View.GONE);
            tv_auth_icon.setVisibility(View.GONE);
            iv_user_img.setImageResource(R.mipmap.icon_user_default);
            tv_name.setText("登录/注册");
            // Before init has built the order list and adapter, this returns early and skips
            // initToolsData as well.
            if (orderList == null || orderAdapter == null) return;
            // Badge counts are cleared so a signed-out user sees no pending orders.
            for (GridViewItemBean itemBean : orderList) {
                itemBean.num = 0;
            }
            orderAdapter.notifyDataSetChanged();
        }
        initToolsData();
    }


    /**
     * An account_type of "credit" shows the three credit figures and hides the cash panel. Any
     * other type, including null, shows the cash balance instead. Each credit view gets the
     * formatted amount, a line break and its label.
     */
    private void showCreditInfo(AccountInfo info) {
        if (TextUtils.equals(info.getAccount_type(), "credit")) {
            llt_user_credit.setVisibility(View.VISIBLE);
            rlt_user_crash.setVisibility(View.GONE);
            CreditInfo creditAccountInfo = info.getCredit_account_info();
            tv_credit_total.setText(SpannableStringUtils.getBuilder(StringUtils.formatThousandMoney(creditAccountInfo.getCredit_limit()))
                    .append("\n").append("信用总额")
                    .setForegroundColor(ContextCompat.getColor(context, R.color.color_78)).create());
            tv_credit_used.setText(SpannableStringUtils.getBuilder(StringUtils.formatThousandMoney(creditAccountInfo.getCredit_limit_used()))
                    .append("\n").append("已用额度")
                    .setForegroundColor(ContextCompat.getColor(context, R.color.color_78)).create());
            tv_credit_balance.setText(SpannableStringUtils.getBuilder(StringUtils.formatThousandMoney(creditAccountInfo.getCredit_limit_balance()))
                    .append("\n").append("信用余额")
                    .setForegroundColor(ContextCompat.getColor(context, R.color.color_78)).create());
        } else {
            llt_user_credit.setVisibility(View.GONE);
            rlt_user_crash.setVisibility(View.VISIBLE);
            CashInfo cashAccountInfo = info.getCash_account_info();
            // The balance is shown as returned, prefixed with "¥ ".
            tv_balance.setText("¥ " + cashAccountInfo.getBalance());
        }


    }

    /**
     * Writes the four counts into the order cells by fixed position, and stores the unpaid count
     * under SP_UNPAY_NUM.
     */
    public void showOrderNumInfo() {
        if (userOrderNum == null) return;
        SharedPreferencesUtil.saveData(context, "SP_UNPAY_NUM", userOrderNum.unpay_order_num);
        orderList.get(0).num = userOrderNum.unpay_order_num;
        orderList.get(1).num = userOrderNum.unshipping_order_num;
        orderList.get(2).num = userOrderNum.unconfirm_order_num;
        orderList.get(3).num = userOrderNum.unevaluate_order_num;
        orderAdapter.notifyDataSetChanged();
        // The four counts are summed and posted with what 4 under RED_POINT_NUM; for example,
        // counts 2, 1, 0 and 3 post 6.
        android.os.Message message = android.os.Message.obtain();
        message.what = 4;
        message.obj = userOrderNum.unpay_order_num + userOrderNum.unshipping_order_num + userOrderNum.unconfirm_order_num + userOrderNum.unevaluate_order_num;
        EventBus.getDefault().post(message, "RED_POINT_NUM");
    }


    /**
     * Runs when a transaction shows or hides the fragment. Each time it becomes visible, it either
     * opens login or refreshes only the order counts.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            //如果未登录,跳转登录界面
            if (!BaseUtil.isLogin()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                getOrderNumData(false);
            }
        }

    }


    /**
     * Pull-to-refresh also calls this, with an empty tag. It refetches user info, order counts and
     * the account, all with the loading flag off.
     */
    @Subscriber(tag = "LOGIN_SUCCESS")
    public void loginSuccess(String tag) {
        getMineData(false);
        getOrderNumData(false);
        getCreditData(false);
    }

    /**
     * The inviter value itself is unused; only user info is refetched, which updates the inviter
     * later passed to settings.
     */
    @Subscriber(tag = "INVITER_OK")
    public void refreshInviter(String inviter) {
        getMineData(false);
    }

    /**
     * Refetches user info only.
     */
    @Subscriber(tag = "WITHDRAW_OK")
    public void refreshData(String tag) {
        getMineData(false);
    }

    /**
     * showUserInfo takes its signed-out branch when BaseUtil no longer reports a login. Both
     * balance panels are hidden here, because showCreditInfo only switches between them.
     */
    @Subscriber(tag = "LOGIN_OUT")
    public void Logout(String tag) {
        //清除用户信息
        showUserInfo();
        llt_user_credit.setVisibility(View.GONE);
        rlt_user_crash.setVisibility(View.GONE);
    }

    /**
     * A count of zero or less hides the badge, but the text is set either way.
     */
    @Subscriber(tag = "REFRESH_MESSAGE_COUNT")
    public void freshMessageIcon(int count) {
        //未读消息
        tv_notice_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        tv_notice_count.setText(count + "");

    }

    /**
     * Every request method below follows one shape. It builds the URL from a module and an action,
     * sends a POST through HttpResults with the shared handler, and tags it with the code
     * handleMessage matches. isShow is passed to HttpResults together with the loading text.
     */
    private void getMineData(boolean isShow) {
        String url = Config.getUrlPost("user", "getUserInfo");
        HttpResults httpResults = new HttpResults(context, handler, isShow, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new UserInfoData(), new Params(), 10064);
    }

    private void getCreditData(boolean isShow) {
        String url = Config.getUrlPost("UserReceivable", "getUserAccountInfo");
        HttpResults httpResults = new HttpResults(context, handler, isShow, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new UserCreditData(), new Params(), 10133);
    }

    private void getOrderNumData(boolean isShow) {
        String url = Config.getUrlPost("user", "getUserOrderNum");
        HttpResults httpResults = new HttpResults(context, handler, isShow, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new UserOrderNumData(), new Params(), 10065);
    }

    /**
     * The only request that sends a parameter, fclt_type "2"; its reply arrives as code 10107.
     */
    private void getXYBState(boolean isShow) {
        String url = Config.getUrlPost("Ximucredit", "getCreditInfoV2");
        HttpResults httpResults = new HttpResults(context, handler, isShow, "正在加载中...");
        Params params = new Params();
        params.put("fclt_type", "2");
        httpResults.getData(url, HttpResults.HTTPPOST, new XybStateData(), params, 10107);
    }

    /**
     * The reply arrives as code 10131, and the handler opens the returned address as a web page.
     */
    private void getDKUrl(boolean isShow) {
        String url = Config.getUrlPost("DKcredit", "getLoginUrl");
        HttpResults httpResults = new HttpResults(context, handler, isShow, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new DKUrlData(), new Params(), 10131);
    }

    private void getLXUrl(boolean isShow) {
        String url = Config.getUrlPost("LXcredit", "getLoginUrl");
        HttpResults httpResults = new HttpResults(context, handler, isShow, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new DKUrlData(), new Params(), 10138);
    }

    private void getFDUrl(boolean isShow) {
        String url = Config.getUrlPost("FDcredit", "getLoginUrl");
        HttpResults httpResults = new HttpResults(context, handler, isShow, "正在加载中...");
        httpResults.getData(url, HttpResults.HTTPPOST, new DKUrlData(), new Params(), 10141);
    }

    /**
     * With all four permissions granted, the type picks one of the three login URL requests.
     * Otherwise it only asks for the permissions, and the callback fetches nothing. The tool has
     * to be tapped again after granting.
     */
    private void checkPermission(int type) {
        if (XXPermissions.isGranted(context, permission)) {
            switch (type) {
                case 10:
                    getDKUrl(true);
                    break;
                case 11:
                    getLXUrl(true);
                    break;
                case 12:
                    getFDUrl(true);
                    break;
            }

        } else {
            XXPermissions.with(context)
                    .permission(permission)
                    .request(new OnPermissionCallback() {
                        @Override
                        public void onGranted(List<String> permissions, boolean all) {
                            // all is false when only some of the requested permissions were
                            // granted.
                            if (!all) {
                                ToastUtils.getInstance().showToast("未同意全部的权限!");
                            }
                        }
                    });
        }
    }
}
