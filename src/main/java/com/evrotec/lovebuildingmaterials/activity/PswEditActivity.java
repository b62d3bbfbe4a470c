/*
 * Lets the user set a new password for the mobile number and verification code passed in through
 * the intent. init reads the extras and enables the confirm button only while the password field
 * has text. confirmEdit posts the reset request with request code 10029, which the handler
 * matches. On success the stored login is cleared and a dialog confirms the change; its button
 * posts CLOSE_RELATIVE_ACTIVITY, then opens LoginActivity and finishes. onDestroy detaches the
 * text listener and drops queued handler messages.
 */
package com.evrotec.lovebuildingmaterials.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseActivity;
import com.evrotec.lovebuildingmaterials.data.BaseData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.evrotec.lovebuildingmaterials.view.DefindTextviewListener;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

import org.simple.eventbus.EventBus;

public class PswEditActivity extends BaseActivity {


    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_confirm_edit)
    private TextView tv_confirm_edit;
    @ViewInject(R.id.et_psw)
    private EditText et_psw;


    /**
     * mobile and code come from the launching intent and are sent back unchanged with the new
     * password; type decides whether a session key is sent and which success text is shown.
     */
    private String mobile;
    private String code;
    private int type;

    private DefindTextviewListener pswListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psw_edit);
        ViewUtils.inject(this);
        init();
    }


    @OnClick({R.id.iv_left, R.id.tv_confirm_edit})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                this.finish();
                break;
            case R.id.tv_confirm_edit:
                confirmEdit();
                break;
            default:
                break;
        }
    }


    /**
     * Sends the trimmed password with no length check here. When type is 1 the session key is left
     * out, so the request carries only mobile, code and new_pwd. 10029 is the message code the
     * handler switches on, so both must stay equal.
     */
    private void confirmEdit() {
        String url = Config.getUrlPost("user", "reset_password");
        BaseData baseData = new BaseData();
        HashMap<String, String> map = new HashMap<>();
        if (type != 1) {
            map.put("sess_key", BaseUtil.getSesskey());
        }
        map.put("mobile", mobile);
        map.put("code", code);
        map.put("new_pwd", et_psw.getText().toString().trim());
        HttpResults httpResults = new HttpResults(PswEditActivity.this, handler, true, "正在保存新密码...");
        httpResults.getData(url, HttpResults.HTTPPOST, baseData, map, 10029);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener and clearing queued messages keeps late text events or network
        // replies from touching views of a destroyed activity; handler is then nulled.
        et_psw.removeTextChangedListener(pswListener);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    private void init() {
        mobile = getIntent().getStringExtra("mobile");
        code = getIntent().getStringExtra("code");
        // A missing extra yields 0, which takes the session-key path.
        type=getIntent().getIntExtra("type",0);
        tv_title.setText("修改密码");

        pswListener=new DefindTextviewListener() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
                // Enabling depends on the untrimmed length, while confirmEdit trims the text
                // before sending it.
                if (s.length() > 0) {
                    tv_confirm_edit.setEnabled(true);
                } else {
                    tv_confirm_edit.setEnabled(false);
                }
            }
        };
        et_psw.addTextChangedListener(pswListener);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10029:
                    BaseData baseData = (BaseData) msg.obj;
                    // Success first clears the stored login through exitLogin and then asks the
                    // user to sign in again; failure only shows the server message and keeps the
                    // screen open.
                    if (baseData.isSuccess()) {
                        BaseUtil.exitLogin(PswEditActivity.this, false);
                        showLoginDialog();

                    } else {
                        ToastUtils.getInstance().showToast(baseData.getMsg());
                    }
                    break;
                default:
                    break;

            }

        }
    };

    private void showLoginDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(PswEditActivity.this);
        String msg="密码修改成功,请重新登录!";
        if(type==1){
            msg="密码修改成功,请登录!";
        }
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                // The empty payload matters only for its tag: subscribers to
                // CLOSE_RELATIVE_ACTIVITY, such as PublicWebActivity, finish themselves before the
                // login screen opens.
                EventBus.getDefault().post("", "CLOSE_RELATIVE_ACTIVITY");
                startActivity(new Intent(PswEditActivity.this, LoginActivity.class));
                finish();
            }
        });
        builder.show();
    }
}
