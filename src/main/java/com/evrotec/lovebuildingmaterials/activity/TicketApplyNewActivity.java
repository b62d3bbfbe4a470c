/*
 * Collects and submits a new invoice application. On opening, the screen fetches the user's
 * invoice title record (reply 10062). Status 1 fills in the company, tax and bank fields; statuses
 * -2, -1 and 0 show a dialog that can't be dismissed and ends the screen, and a missing record
 * shows a toast and finishes. Submitting reads the amount, which is required, together with the
 * receiving and remark fields into Params and posts them (reply 10038). On success the screen
 * closes and posts fresh_apply_list so that TicketApplyListActivity reloads its first page.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.UserInvoiceData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class TicketApplyNewActivity extends BaseActivity {
    @ViewInject(com.aliyun.svideo.record.R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_company_name)
    private EditText tv_company_name;
    @ViewInject(R.id.tv_tax_num)
    private EditText tv_tax_num;
    @ViewInject(R.id.tv_register_address)
    private EditText tv_register_address;
    @ViewInject(R.id.tv_register_mobile)
    private EditText tv_register_mobile;
    @ViewInject(R.id.tv_bank_number)
    private EditText tv_bank_number;
    @ViewInject(R.id.tv_revieve_address)
    private EditText tv_revieve_address;
    @ViewInject(R.id.tv_revieve_mobile)
    private EditText tv_revieve_mobile;
    @ViewInject(R.id.tv_revieve_name)
    private EditText tv_revieve_name;
    @ViewInject(R.id.tv_order_money)
    private EditText tv_order_money;
    @ViewInject(R.id.tv_remark)
    private EditText tv_remark;
    @ViewInject(R.id.tv_bank_name)
    private EditText tv_bank_name;
    /**
     * Set only from a successful 10062 reply and then read by showUserInvoice.
     */
    private UserInvoiceData.UserInvoiceInfo userInvoiceInfo;
    /**
     * Rebuilt on every submit, so values from an earlier attempt don't carry over.
     */
    private Params params;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // On failure only a toast is shown and the form stays open with its fields empty.
                case 10062:
                    UserInvoiceData userInvoiceObj = (UserInvoiceData) msg.obj;
                    if(userInvoiceObj.isSuccess()){
                        userInvoiceInfo = userInvoiceObj.data;
                        showUserInvoice();
                    }else{
                        ToastUtils.getInstance().showToast(userInvoiceObj.getMsg());
                    }
                    break;

                case 10038:
                    BaseData baseData = (BaseData) msg.obj;
                    // The server message is shown whether the submission succeeded or failed.
                    ToastUtils.getInstance().showToast(baseData.getMsg());
                    if (baseData.isSuccess()) {
                        finish();
                        // This still runs after finish(), because finish does not stop the method.
                        // The tag matches the freshList subscriber in TicketApplyListActivity, and
                        // the empty payload is ignored there.
                        EventBus.getDefault().post("", "fresh_apply_list");
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_apply);
        ViewUtils.inject(this);
        init();
    }

    private void init() {
        tv_title.setText("开票申请");
        // The title record is fetched once on open, and the form depends on its status.
        getUserInvoiceData(true);
    }

    @OnClick({com.aliyun.svideo.record.R.id.iv_left, R.id.tv_add_apply})
    public void onClick(View v) {
        switch (v.getId()) {
            case com.aliyun.svideo.record.R.id.iv_left:
                finish();
                break;
            case R.id.tv_add_apply:
                submitOrder();
                break;
        }
    }

    private void showUserInvoice() {
        // A null record or null title info is treated as an error: the screen shows a toast and
        // closes before any status is read.
        if (userInvoiceInfo == null || userInvoiceInfo.invoice_title_info == null ) {
            ToastUtils.getInstance().showToast("增票信息异常");
            finish();
            return;
        }else{
            switch (userInvoiceInfo.invoice_title_info.status) {
                case -2:
                case -1:
                case 0:
                    showTipsDialog(userInvoiceInfo.invoice_title_info.status);
                    break;
                // Status 1 is the only path that fills the company fields. A status outside -2..1
                // matches no case, so the form stays empty and no dialog appears.
                case 1:
                    tv_company_name.setText(StringUtils.checkStr(userInvoiceInfo.invoice_title_info.company_name));
                    tv_tax_num.setText(StringUtils.checkStr(userInvoiceInfo.invoice_title_info.tax_id));
                    tv_register_address.setText(StringUtils.checkStr(userInvoiceInfo.invoice_title_info.reg_address));
                    tv_register_mobile.setText(StringUtils.checkStr(userInvoiceInfo.invoice_title_info.reg_tel));
                    tv_bank_name.setText(StringUtils.checkStr(userInvoiceInfo.invoice_title_info.bank_name));
                    tv_bank_number.setText(StringUtils.checkStr(userInvoiceInfo.invoice_title_info.bank_number));
                    break;
            }
        }
    }

    private void showTipsDialog(int status) {
        // Statuses -2 and -1 differ only in their message. In both, either button finishes the
        // screen, and the positive button first opens TicketAddressApplyActivity. Status 0 offers
        // only a confirm button that finishes. Because the dialog can't be cancelled, every path
        // ends with this screen closed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (status) {
            case -2:
                builder.setMessage("您的增票资质尚未完善，信息完善后才可以申请发票");
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                finish();
                            }
                        });
                builder.setPositiveButton("去完善",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                startActivity(new Intent(TicketApplyNewActivity.this, TicketAddressApplyActivity.class));
                                arg0.dismiss();
                                finish();
                            }
                        });
                break;
            case -1:
                builder.setMessage("您的增票资质被管理员驳回，请重新修正后再申请发票");
                builder.setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                finish();
                            }
                        });
                builder.setPositiveButton("去完善",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface arg0, int arg1) {
                                startActivity(new Intent(TicketApplyNewActivity.this, TicketAddressApplyActivity.class));
                                arg0.dismiss();
                                finish();
                            }
                        });
                break;
            case 0:
                builder.setMessage("您的增票资质正在审核中，审核通过后才能申请发票");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                });
                break;
        }
        //设置点空白处和返回键不能取消弹窗
        builder.setCancelable(false).show();
    }

    private void submitOrder() {
        params = new Params();
        String invoice_amount = tv_order_money.getText().toString().trim();
        // The amount is the only required field. It is checked after trim, so input of only spaces
        // counts as empty, and it is sent as typed without a numeric check here.
        if (TextUtils.isEmpty(invoice_amount)) {
            ToastUtils.getInstance().showToast("开票金额不能为空!");
            return;
        }
        params.put("invoice_amount", invoice_amount);
        String address = tv_revieve_address.getText().toString().trim();
        // The receiving and remark fields are optional and each goes through StringUtils.checkStr.
        // The company, tax and bank fields filled in by showUserInvoice are not read or sent here.
        params.put("receive_address", StringUtils.checkStr(address));

        String mobile = tv_revieve_mobile.getText().toString().trim();
        params.put("receive_phone", StringUtils.checkStr(mobile));

        String recieveName = tv_revieve_name.getText().toString().trim();
        params.put("receive_name", StringUtils.checkStr(recieveName));

        String remark = tv_remark.getText().toString().trim();
        params.put("remark", StringUtils.checkStr(remark));
        submitData(params);
    }

    private void getUserInvoiceData(boolean isShow) {
        String url = Config.getUrlPost("UserInvoice", "userInvoiceTitle");
        // This request carries no parameters.
        Params params = new Params();
        new HttpResults(TicketApplyNewActivity.this, handler, isShow, "获取增票信息...")
                .getData(url, HttpResults.HTTPPOST, new UserInvoiceData(), params, 10062);
    }

    /**
     * Takes any HashMap<String, String>. The Params built in submitOrder is accepted here, so
     * Params is one of them.
     */
    public void submitData(HashMap<String, String> params) {
        String url = Config.getUrlPost("UserInvoice", "invoiceApply");
        new HttpResults(TicketApplyNewActivity.this, handler, true, "正在提交...")
                .getData(url, HttpResults.HTTPPOST, new BaseData(), params, 10038);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Clears messages already queued on this handler, so a reply that is pending when the
            // screen is destroyed doesn't run handleMessage against its views.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
