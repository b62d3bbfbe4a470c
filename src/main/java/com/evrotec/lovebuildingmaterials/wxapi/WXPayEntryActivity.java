/*
 * Receives WeChat Pay results and reports them to the app. Both onCreate and onNewIntent give the
 * intent to the shared api object, which calls back onResp. For a payment response, error code 0
 * posts "WX_PAY_OK" on EventBus, -2 shows a cancel toast, and any other code shows a failure
 * toast, after which the activity closes.
 */
package com.evrotec.lovebuildingmaterials.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.simple.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        BaseApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent rather than the one that
        // first started the activity.
        setIntent(intent);
        BaseApplication.api.handleIntent(intent, this);
    }
    @Override
    public void onReq(BaseReq req) {
        LogUtils.e(req.toString());
        LogUtils.e(req.checkArgs()+"-req.checkArgs()");
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.e("onPayFinish, errCode = " + resp.errCode);
        String orderId = (String) SharedPreferencesUtil.getData(this,"order_id","");
        // Only payment responses are handled and followed by finish; any other response type is
        // just logged and leaves the activity open.
        if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
            if(resp.errCode == 0){
                LogUtils.e("支付成功:"+resp.errCode);
                // Subscribers pick this event by the "WX_PAY_OK" tag, the same one WXEntryActivity
                // posts for a mini-program payment.
                EventBus.getDefault().post("","WX_PAY_OK");
            }else if(resp.errCode == -2){
                LogUtils.e("用户取消:"+resp.errCode);
                ToastUtils.getInstance().showToast("您取消了支付!");
            }else {
                ToastUtils.getInstance().showToast("对不起,支付失败!");
                LogUtils.e("支付失败:"+resp.errCode);

            }
            finish();
        }
    }
}
