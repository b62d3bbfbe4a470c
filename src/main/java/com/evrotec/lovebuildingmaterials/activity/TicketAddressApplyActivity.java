/*
 * Loads the user's invoice qualification record, fills six company fields from it, and shows a
 * two-step status marker whose look depends on the record's review status. onCreate queries the
 * record, and the reply arrives in the handler under code 10062. The handler stores it in
 * userInvoiceInfo and then showData redraws the screen. Submitting runs checkDate, then a
 * confirmation dialog, then saveUserInvoiceData; a successful save reply under code 10063 triggers
 * a quiet re-query so the screen shows the new status. userInvoiceInfo is the only state these
 * steps share, and it stays null until a query succeeds.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.data.UserInvoiceData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.http.Params;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class TicketAddressApplyActivity extends BaseActivity {

    @ViewInject(R.id.tv_apply_status)
    private TextView tv_apply_status;
    @ViewInject(R.id.tv_tips)
    private TextView tv_tips;
    @ViewInject(R.id.tv_first_point)
    private TextView tv_first_point;
    @ViewInject(R.id.tv_second_point)
    private TextView tv_second_point;
    @ViewInject(R.id.et_company_name)
    private EditText et_company_name;
    @ViewInject(R.id.et_company_code)
    private EditText et_company_code;
    @ViewInject(R.id.et_company_address)
    private EditText et_company_address;
    @ViewInject(R.id.et_company_phone)
    private EditText et_company_phone;
    @ViewInject(R.id.et_company_bank)
    private EditText et_company_bank;
    @ViewInject(R.id.et_company_bank_num)
    private EditText et_company_bank_num;
    @ViewInject(R.id.tv_submit_apply)
    private TextView tv_submit_apply;
    @ViewInject(R.id.cb_check)
    private CheckBox cb_check;
    @ViewInject(R.id.llt_agreement)
    private LinearLayout llt_agreement;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    /**
     * Latest record from a successful query. It is replaced on each success and read by showData
     * and submitDialog; a failed query leaves the previous value in place.
     */
    private UserInvoiceData.UserInvoiceInfo userInvoiceInfo;

    /**
     * Receives both network replies. The what codes must match those passed to HttpResults.getData
     * below, because msg.obj is cast to the reply type each code was requested with.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10062:
                    UserInvoiceData userInvoiceData = (UserInvoiceData) msg.obj;
                    if (userInvoiceData.isSuccess()) {
                        // Stored before redrawing because showData reads this field instead of
                        // taking a parameter.
                        userInvoiceInfo = userInvoiceData.data;
                        showData();
                    } else {
                        ToastUtils.getInstance().showToast(userInvoiceData.getMsg());
                    }
                    break;
                case 10063:
                    BaseData baseData = (BaseData) msg.obj;
                    if (baseData.isSuccess()) {
                        // A successful save does not update the screen itself. Re-querying with
                        // isLoading false fetches the new status, and the result flows back
                        // through code 10062 into showData.
                        getUserInvoiceData(false);
                    } else {
                        ToastUtils.getInstance().showToast(baseData.getMsg());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_address_apply);
        ViewUtils.inject(this);
        init();
        // The query starts after injection and init so that the handler's later showData call
        // finds every view already bound.
        getUserInvoiceData(true);
    }

    private void init() {
        tv_title.setText("增票资质");
    }

    private void showData() {
        // Without a record or its title info the screen keeps the layout's defaults, so an empty
        // reply changes nothing.
        if (userInvoiceInfo == null || userInvoiceInfo.invoice_title_info == null) {
            return;
        }
        UserInvoiceData.UserInvoiceBean info = userInvoiceInfo.invoice_title_info;
        et_company_name.setText(StringUtils.checkStr(info.company_name));
        // Each setSelection moves the cursor to the end of the text just set, so editing continues
        // after the existing content.
        et_company_name.setSelection(et_company_name.getText().length());
        et_company_code.setText(StringUtils.checkStr(info.tax_id));
        et_company_code.setSelection(et_company_code.getText().length());
        et_company_address.setText(StringUtils.checkStr(info.reg_address));
        et_company_address.setSelection(et_company_address.getText().length());
        et_company_phone.setText(StringUtils.checkStr(info.reg_tel));
        et_company_phone.setSelection(et_company_phone.getText().length());
        et_company_bank.setText(StringUtils.checkStr(info.bank_name));
        et_company_bank.setSelection(et_company_bank.getText().length());
        et_company_bank_num.setText(StringUtils.checkStr(info.bank_number));
        et_company_bank_num.setSelection(et_company_bank_num.getText().length());
        // The status picks which marker is highlighted and whether the form is open. A status
        // outside these four values leaves the status area untouched, while the fields above are
        // still filled.
        switch (info.status) {
            case 1://审核通过
                tv_first_point.setBackgroundResource(R.drawable.point_gray_bg_20);
                tv_second_point.setBackgroundResource(R.drawable.point_green_bg_20);
                showStatusText("信息已通过");
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText(StringUtils.checkStr(info.tips));
                // When approved, can_modify equal to 1 is the single switch that shows the submit
                // button and agreement row and enables all six inputs; any other value hides them
                // and locks the form.
                tv_submit_apply.setVisibility(userInvoiceInfo.can_modify == 1 ? View.VISIBLE : View.GONE);
                llt_agreement.setVisibility(userInvoiceInfo.can_modify == 1 ? View.VISIBLE : View.GONE);
                et_company_name.setEnabled(userInvoiceInfo.can_modify == 1);
                et_company_code.setEnabled(userInvoiceInfo.can_modify == 1);
                et_company_address.setEnabled(userInvoiceInfo.can_modify == 1);
                et_company_phone.setEnabled(userInvoiceInfo.can_modify == 1);
                et_company_bank.setEnabled(userInvoiceInfo.can_modify == 1);
                et_company_bank_num.setEnabled(userInvoiceInfo.can_modify == 1);
                break;
            case 0://审核中
                tv_first_point.setBackgroundResource(R.drawable.point_gray_bg_20);
                tv_second_point.setBackgroundResource(R.drawable.point_yellow_bg_20);
                showStatusText("审核中");
                // While under review the form is read-only and cannot be resubmitted, and the tips
                // are drawn in the neutral text color.
                tv_submit_apply.setVisibility(View.GONE);
                llt_agreement.setVisibility(View.GONE);
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText(StringUtils.checkStr(info.tips));
                tv_tips.setTextColor(getResources().getColor(R.color.color_3));
                et_company_name.setEnabled(false);
                et_company_code.setEnabled(false);
                et_company_address.setEnabled(false);
                et_company_phone.setEnabled(false);
                et_company_bank.setEnabled(false);
                et_company_bank_num.setEnabled(false);
                break;
            case -1://审核驳回
                tv_first_point.setBackgroundResource(R.drawable.point_gray_bg_20);
                tv_second_point.setBackgroundResource(R.drawable.point_organ_bg_20);
                showStatusText("信息被驳回");
                // A rejected record reopens submission and shows the server's tips in red.
                tv_submit_apply.setVisibility(View.VISIBLE);
                llt_agreement.setVisibility(View.VISIBLE);
                tv_tips.setVisibility(View.VISIBLE);
                tv_tips.setText(StringUtils.checkStr(info.tips));
                tv_tips.setTextColor(getResources().getColor(R.color.main_red));
                break;
            case -2://待审核
                // Before any review the first marker is highlighted instead of the second, and no
                // tips are shown.
                tv_first_point.setBackgroundResource(R.drawable.shape_red_bg_20);
                tv_second_point.setBackgroundResource(R.drawable.point_gray_bg_20);
                showStatusText("等待审核");
                tv_submit_apply.setVisibility(View.VISIBLE);
                llt_agreement.setVisibility(View.VISIBLE);
                tv_tips.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 动态设置状态位置
     */
    private void showStatusText(String text) {
        tv_apply_status.setText(StringUtils.checkStr(text));
        // An UNSPECIFIED spec with size 0 lets the text take its natural width. This measurement
        // is needed because the label may not have been laid out again since its text changed.
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        tv_apply_status.measure(w, h);
        int width = tv_apply_status.getMeasuredWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_apply_status.getLayoutParams();
        // Subtracting half the width puts the label's center at dip2Px(65) from its right anchor,
        // so labels of any length stay centered on the same point. For example, with dip2Px(65)
        // returning 130 and a measured width of 81, integer division gives 40 and the margin is
        // 90. The cast requires the label's parent to be a RelativeLayout.
        params.rightMargin = BaseUtil.dip2Px(65.0F) - width / 2;
        tv_apply_status.setLayoutParams(params);
    }

    private void checkDate() {
        // Fields are checked top to bottom and only the first empty one is reported; trimming
        // makes whitespace-only input count as empty. The agreement checkbox is checked last, and
        // the dialog opens only when all seven checks pass.
        if (TextUtils.isEmpty(et_company_name.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入单位名称");
        } else if (TextUtils.isEmpty(et_company_code.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入纳税人识别码");
        } else if (TextUtils.isEmpty(et_company_address.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入注册地址");
        } else if (TextUtils.isEmpty(et_company_phone.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入注册电话");
        } else if (TextUtils.isEmpty(et_company_bank.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入开户银行");
        } else if (TextUtils.isEmpty(et_company_bank_num.getText().toString().trim())) {
            ToastUtils.getInstance().showToast("请输入银行账户");
        } else if (!cb_check.isChecked()) {
            ToastUtils.getInstance().showToast("请确认《增票资质确认书》");
        } else {
            submitDialog();
        }
    }

    /**
     * Handles the back icon, the submit button and the agreement link. The submit button can only
     * be reached when showData has made it visible.
     */
    @OnClick({R.id.iv_left, R.id.tv_submit_apply, R.id.tv_look})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_submit_apply:
                checkDate();
                break;
            case R.id.tv_look:
                // Opens the agreement text in the in-app web page, passing its title and address
                // as extras.
                startActivity(new Intent(this, PublicWebActivity.class)
                        .putExtra("title", "增票资质确认书")
                        .putExtra("url", "http://appapi.buildmart.example/index.php/index/zpzz"));
                break;
        }
    }

    /**
     * 提交修改的对话框
     */
    private void submitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message comes from userInvoiceInfo, which is only assigned by a successful query
        // response. If it is still null, the message is left empty.
        builder.setMessage(StringUtils.checkStr(userInvoiceInfo == null ? null : userInvoiceInfo.confirm_msg));
        //设置取消按钮
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //关闭提示框
                dialog.dismiss();
            }
        });
        //设置确定按钮
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent before the dialog closes, and its reply is handled later in
                // the handler under code 10063.
                saveUserInvoiceData();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 查询增票信息
     */
    private void getUserInvoiceData(boolean isLoading) {
        // Sends an empty parameter set. isLoading is passed to HttpResults along with the loading
        // text; it is true on first open and false on the refresh after a save.
        String url = Config.getUrlPost("UserInvoice", "userInvoiceTitle");
        Params p = new Params();
        new HttpResults(this, handler, isLoading, "获取增票信息...")
                .getData(url, HttpResults.HTTPPOST, new UserInvoiceData(), p, 10062);
    }

    /**
     * 提交增票信息
     */
    private void saveUserInvoiceData() {
        String url = Config.getUrlPost("UserInvoice", "saveUserInvoiceTitle");
        Params p = new Params();
        // Sends the same trimmed values that checkDate validated, under the keys showData reads
        // from the record, so a saved value comes back in the same field on refresh.
        p.put("company_name", et_company_name.getText().toString().trim());
        p.put("tax_id", et_company_code.getText().toString().trim());
        p.put("reg_address", et_company_address.getText().toString().trim());
        p.put("reg_tel", et_company_phone.getText().toString().trim());
        p.put("bank_name", et_company_bank.getText().toString().trim());
        p.put("bank_number", et_company_bank_num.getText().toString().trim());
        // Always passes true so the submitting text goes with the save. The reply is parsed as
        // BaseData because the handler reads only its success flag and message.
        new HttpResults(this, handler, true, "提交信息中...")
                .getData(url, HttpResults.HTTPPOST, new BaseData(), p, 10063);
    }
}
