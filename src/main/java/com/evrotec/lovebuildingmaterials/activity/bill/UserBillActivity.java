/*
 * Shows the user's bill summary and links to related screens. On create it requests the bill info,
 * and the reply reaches the handler, which stores it in userBillInfo. showData then fills in the
 * balance and frozen amount, builds the two upload tips and enables the upload button. The upload
 * button opens a dialog built from those tips, and the choice made there opens either the order
 * list or UploadBillPaperActivity; other clicks open the credit bill list, the repayment list, the
 * repayment explanation page or the frozen-amount explanation.
 */
package com.evrotec.lovebuildingmaterials.activity.bill;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.activity.OrderListActivity;
import com.evrotec.lovebuildingmaterials.activity.PublicWebActivity;
import com.evrotec.lovebuildingmaterials.activity.creditbill.CreditBillListActivity;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.UserBillData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.view.ConfirmOrderPointDiglog;
import com.evrotec.lovebuildingmaterials.view.UploadBillDiglog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的账单
 */
public class UserBillActivity extends BaseActivity {
    @ViewInject(R.id.tv_money)
    private TextView tv_money;
    @ViewInject(R.id.tv_freeze_money)
    private TextView tv_freeze_money;
    @ViewInject(R.id.tv_last_money)
    private TextView tv_last_money;
    @ViewInject(R.id.tv_this_money)
    private TextView tv_this_money;
    @ViewInject(R.id.tv_freeze_lable)
    private TextView tv_freeze_lable;
    @ViewInject(R.id.btn_upload)
    private Button btn_upload;

    /**
     * Null until a bill reply succeeds; showData and the explanation click return early while it
     * is null.
     */
    private UserBillData.UserBillInfo userBillInfo;
    private ConfirmOrderPointDiglog confirmOrderPointDiglog;
    private UploadBillDiglog uploadBillDiglog;
    /**
     * Entries for the upload dialog, appended by getTipsBeans with the order tip first and the
     * bill tip second.
     */
    private List<UserBillData.TipsBean> tipsBeans;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10091://获取账单详情
                    UserBillData billData = (UserBillData) msg.obj;
                    if (billData.isSuccess()) {
                        userBillInfo = billData.data;
                        showData();
                    } else {
                        // A failed reply leaves userBillInfo and the upload button unchanged.
                        ToastUtils.getInstance().showCenterToast("数据错误，请返回重试");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_bill);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        getBillData();
    }

    /**
     * Binds clicks on the listed views to this method, and the switch below dispatches by view id.
     */
    @OnClick({2131362402, 2131363406, 2131363213, 2131363214, 2131363277, 2131363276, 2131363461, 2131363460,
            2131362043, 2131362044, 2131363398})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.btn_tosee:
                startActivity(new Intent(this, CreditBillListActivity.class));
                break;
            case R.id.btn_upload:
                showUploadBIillDialog();
                break;
            case R.id.tv_repayment_list:
                startActivity(new Intent(this, RepaymentListActivity.class));
                break;
            case R.id.tv_right://还款说明
                // The page URL comes from the bill info, so this click does nothing until the info
                // has loaded.
                if (userBillInfo == null) {
                    return;
                }
                startActivity(new Intent(this, PublicWebActivity.class).putExtra("url", userBillInfo.receivable_explain_url));
                break;
            // The frozen amount and its label both open the same explanation dialog.
            case R.id.tv_freeze_money:
            case R.id.tv_freeze_lable:
                showTipsDialog();
                break;
        }
    }

    public void showData() {
        if (userBillInfo == null) {
            return;
        }
        // A missing balance shows as "0" through checkStr before it is formatted.
        tv_money.setText(StringUtils.formatMoney(StringUtils.checkStr(userBillInfo.balance, "0")));
        // The frozen amount and its label appear only when the amount is above zero; INVISIBLE
        // keeps their layout space.
        if (Double.parseDouble(userBillInfo.freeze_amount) > 0) {
            tv_freeze_money.setText(StringUtils.formatMoney(StringUtils.checkStr(userBillInfo.freeze_amount, "0")));
            tv_freeze_lable.setVisibility(View.VISIBLE);
            tv_freeze_money.setVisibility(View.VISIBLE);
        } else {
            tv_freeze_lable.setVisibility(View.INVISIBLE);
            tv_freeze_money.setVisibility(View.INVISIBLE);
        }
        getTipsBeans();
        // The upload button is enabled only after bill data has been shown.
        btn_upload.setEnabled(true);
    }

    private void getTipsBeans() {
        if (tipsBeans == null) {
            tipsBeans = new ArrayList<>();
        }
        UserBillData.TipsBean orderTip = new UserBillData.TipsBean();
        orderTip.title = StringUtils.checkStr(userBillInfo.payment_voucher_txt.order_title);
        orderTip.desc = StringUtils.checkStr(userBillInfo.payment_voucher_txt.order_desc);
        // The order tip is usable only when the stored SP_UNPAY_NUM count, which defaults to 0, is
        // above zero.
        if ((int) SharedPreferencesUtil.getData(this, "SP_UNPAY_NUM", 0) > 0) {
            orderTip.isCanUse = true;
        } else {
            orderTip.isCanUse = false;
        }
        UserBillData.TipsBean billTip = new UserBillData.TipsBean();
        billTip.title = StringUtils.checkStr(userBillInfo.payment_voucher_txt.bill_title);
        billTip.desc = StringUtils.checkStr(userBillInfo.payment_voucher_txt.bill_desc);
        // The bill tip is usable only when the balance is negative: "-120.5" gives true, and "0"
        // gives false.
        if (Double.parseDouble(userBillInfo.balance) < 0) {
            billTip.isCanUse = true;
        } else {
            billTip.isCanUse = false;
        }

        tipsBeans.add(orderTip);
        tipsBeans.add(billTip);
    }

    private void showUploadBIillDialog() {
        // Without tips the dialog is not shown; the bill data is requested again instead.
        if (tipsBeans == null || tipsBeans.isEmpty()) {
            getBillData();
            return;
        }
        uploadBillDiglog = new UploadBillDiglog
                (UserBillActivity.this, tipsBeans, new UploadBillDiglog.ConfimClickListener() {
                    @Override
                    public void confim(int type) {
                        Intent intent = new Intent();
                        // Type 0 opens the order list with order_type 1, and any other type opens
                        // the voucher upload screen; the dialog is dismissed after the screen
                        // starts.
                        if (type == 0) {
                            intent.setClass(UserBillActivity.this, OrderListActivity.class);
                            intent.putExtra("order_type", 1);
                        } else {
                            intent.setClass(UserBillActivity.this, UploadBillPaperActivity.class);
                        }
                        startActivity(intent);
                        uploadBillDiglog.dismiss();
                    }
                });
        uploadBillDiglog.show();
    }

    private void showTipsDialog() {
        // Created once and reused, so it keeps the explanation text from the bill info present at
        // the first call.
        if (confirmOrderPointDiglog == null) {
            confirmOrderPointDiglog = new ConfirmOrderPointDiglog(this, "冻结说明", userBillInfo.frozen_amount_explain);
        }
        confirmOrderPointDiglog.show();
    }

    private void getBillData() {
        Params params = new Params();
        String api = Config.getUrlPost("UserReceivable", "receivableInfo");
        HttpResults httpResults = new HttpResults(this, handler, true, "正在加载...");
        // The request sends no parameters, and the reply code matches the bill-details case in the
        // handler.
        httpResults.getData(api, HttpResults.HTTPPOST, new UserBillData(), params, 10091);
    }
}
