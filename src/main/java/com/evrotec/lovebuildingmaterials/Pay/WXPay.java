/*
 * Pays an order through WeChat. After checking that WeChat is installed, it posts the session key
 * and order id to the server, turns the returned fields into a PayReq, and sends that request to
 * the WeChat app. The server reply is handled by this class's own handler. The handler passed to
 * init is not kept, so the caller gets no message from this class, and failures show only as
 * toasts.
 */
package com.evrotec.lovebuildingmaterials.Pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.evrotec.lovebuildingmaterials.data.WXPayData;
import com.evrotec.lovebuildingmaterials.data.WXPayDetailData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class WXPay implements IPay {

    private Activity context;
    private IWXAPI api;
    private int orderType;
    private String order_id;
    @Override
    public void init(Activity context, int orderType, String order_id, Handler handler) {
        this.order_id = order_id;
        this.context = context;
        this.orderType = orderType;
        // The API object is created and registered here, so pay must be called after init or api
        // is still null.
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void pay() {
        // 启动微信支付，调用webservice 获得订单信息
        boolean isPay = api.isWXAppInstalled();
        LogUtils.e(api.isWXAppInstalled() + "---");
        // If WeChat is missing or cannot pay, no request reaches the server.
        if (isPay) {
            getOrderInfo();
        } else {
            ToastUtils.getInstance().showToast("未安装微信或者当前微信版本不支持微信支付!");
        }
    }

    /**
     * 获得微信支付订单详情
     */
    public void getOrderInfo() {

        String url = "";
        // orderType 0 uses orders/weixin_pay; any other value, such as 1, uses
        // TruckOrder/weixinPay.
        if (orderType == 0) {
            url = Config.getUrlPost("orders", "weixin_pay");
        }else {
            url = Config.getUrlPost("TruckOrder",
                    "weixinPay");
        }
        WXPayData obj = new WXPayData();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sess_key", BaseUtil.getSesskey());
        paramsMap.put("order_id", order_id);
        // The handler here is the private field declared below, not the caller's one; its case
        // 10023 receives the WXPayData reply.
        new HttpResults(context, handler, true, "正在获取支付信息...").getData(url,
                HttpResults.HTTPPOST, obj, paramsMap, 10023);
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that constructs this WXPay.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case 10023: {
                    WXPayData data = (WXPayData) msg.obj;
                    if (data.isSuccess()) {
                        WXPayDetailData data1 = data.getData();
                        // Each PayReq field is copied one-to-one from the server response. The
                        // signature comes from the server and must match the other values, so none
                        // of them may be altered here.
                        PayReq request = new PayReq();
                        request.appId = data1.getWx_appid();
                        request.partnerId = data1.getWx_partnerid();
                        request.prepayId = data1.getWx_prepayid();
                        request.packageValue = data1.getWx_package();
                        request.nonceStr = data1.getWx_noncestr();
                        request.timeStamp = data1.getWx_timestamp();
                        request.sign = data1.getWx_sign();
                        // sendReq only hands the request to WeChat; this class does not handle the
                        // payment outcome.
                        api.sendReq(request);
                    }else {
                        ToastUtils.getInstance().showToast(data.getMsg());
                    }
                }
                break;
            }
        }

        ;
    };
}
