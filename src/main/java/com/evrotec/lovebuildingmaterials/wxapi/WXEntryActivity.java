/*
 * Receives the results that the WeChat SDK sends back for login, sharing and mini-program
 * launches, and passes them on to the rest of the app. onCreate gives the incoming intent to the
 * shared api object, which calls back onReq or onResp. onResp reports a successful mini-program
 * payment on EventBus with the tag "WX_PAY_OK". It sends a successful login's auth code with the
 * tag "WX_LOGIN" and shows toasts for share results and for denied or cancelled attempts. The
 * activity then closes itself.
 */
package com.evrotec.lovebuildingmaterials.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.simple.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent dispatches synchronously into onReq or onResp below.
        BaseApplication.api.handleIntent(getIntent(), this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.e(baseReq.checkArgs()+"=req.checkArgs()");
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.e(""+baseResp.errCode+"---"+ baseResp.errStr);
        LogUtils.e("微信 错误码 : "+ baseResp.errCode);
        //小程序支付成功的回调
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            // The cast holds because the type check above matched the mini-program launch command.
            WXLaunchMiniProgram.Resp wxResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData =wxResp.extMsg; //对应JsApi navigateBackApplication中的extraData字段数据
            LogUtils.d("小程序支付",extraData);
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                // Subscribers pick the event by the "WX_PAY_OK" tag; the empty string is only the
                // payload.
                EventBus.getDefault().post("","WX_PAY_OK");
            }
            finish();
        }
        switch (baseResp.errCode) {

            // Denied and cancelled share the same handling, and the toast depends on whether the
            // response came from a share or a login.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (baseResp instanceof SendMessageToWX.Resp) {
                    ToastUtils.getInstance().showToast("分享失败");

                }else if(baseResp instanceof SendAuth.Resp){
                    ToastUtils.getInstance().showToast("登录失败");

                }
                break;
            case BaseResp.ErrCode.ERR_OK:
                //发送成功
                if (baseResp instanceof SendMessageToWX.Resp) {
                    String code = ((SendMessageToWX.Resp) baseResp).errCode + "";
                    LogUtils.e("code = "+code);
                    ToastUtils.getInstance().showToast("分享成功");


                }else if(baseResp instanceof SendAuth.Resp){
                    // The auth code goes out on EventBus under "WX_LOGIN", and subscribers use it
                    // to finish signing in.
                    String code = ((SendAuth.Resp) baseResp).code;
                    EventBus.getDefault().post(code,"WX_LOGIN");
                }
                break;

        }
        finish();

    }
}
