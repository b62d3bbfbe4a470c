/*
 * Pays an order through Alipay in two stages: it posts the session key and order id to the server
 * to get an order string, then hands that string to the Alipay SDK on a worker thread. Both the
 * server reply and the SDK result come back to the private mHandler, which links the two stages.
 * The caller's handler only hears about success, as an empty message with code 2. Errors and
 * failures are shown only as toasts.
 */
package com.evrotec.lovebuildingmaterials.Pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.evrotec.lovebuildingmaterials.data.AliOrderData;
import com.evrotec.lovebuildingmaterials.data.AliPayData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.LogUtils;
import com.evrotec.lovebuildingmaterials.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class AliPay implements IPay{

    private Activity context;
    private int orderType;
    private String order_id;

    private Handler handler;
    @Override
    public void init(Activity context, int orderType, String order_id, Handler handler){
        this.order_id = order_id;
        this.orderType = orderType;
        this.context = context;
        this.handler = handler;
    }

    /**
     * 获得订单支付信息
     */
    public void getOederInfo() {
        String url = "";
        // orderType 0 is a normal order and uses orders/ali_pay; any other value, such as 1, uses
        // TruckOrder/aliPay.
        if (orderType==0) {
            url = Config.getUrlPost("orders", "ali_pay");
        }else {
            url = Config.getUrlPost("TruckOrder", "aliPay");
        }
        AliPayData obj = new AliPayData();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sess_key", BaseUtil.getSesskey());
        paramsMap.put("order_id", order_id);
        // The reply is delivered to mHandler with code 10024 and an AliPayData in msg.obj, which
        // the matching case below unpacks.
        new HttpResults(context, mHandler, true, "正在获取支付信息...").getData(url,
                HttpResults.HTTPPOST, obj, paramsMap, 10024);
    }

    @Override
    public void pay() {
        getOederInfo();
    }



    private static final int SDK_PAY_FLAG = 1;
    /**
     * Built with the no-argument Handler constructor, so it handles messages on the Looper of the
     * thread that constructs this AliPay, not on the worker thread that runs the SDK.
     */
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10024:  {
                    AliPayData data = (AliPayData) msg.obj;
                    if (data.isSuccess()) {
                        AliOrderData data1 = data.getData();
                        // A successful server reply starts the SDK payment with the order string;
                        // nothing is sent to the caller at this stage.
                        aliPay(data1.getOrder_str());
                    }else {
                        ToastUtils.getInstance().showToast(data.getMsg());
                    }
                }
                break;
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        ToastUtils.getInstance().showToast("支付成功");
                        // Only a 9000 status notifies the caller; every other status shows a
                        // failure toast and sends nothing to the caller's handler.
                        handler.sendEmptyMessage(2);
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        ToastUtils.getInstance().showToast("支付失败");
                    }
                }
                default:
                    break;
            }
        }
    };

    /**
     * 支付宝支付业务
     */
    public void aliPay(final String order_str) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // payV2 is a blocking call that waits for the payment screen to finish, which is
                // why this runs on its own thread.
                PayTask alipay = new PayTask(context);
                Map<String, String> result = alipay.payV2(order_str, true);
                LogUtils.i("msp", result.toString());
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // Posting through mHandler moves the result map from the worker thread to the
                // handler's thread, where the SDK_PAY_FLAG case reads it.
                mHandler.sendMessage(msg);
            }
        };
        new Thread(payRunnable).start();
    }
}
