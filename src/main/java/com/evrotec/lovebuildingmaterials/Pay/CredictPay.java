/*
 * Pays an order from the user's credit line with a single POST to orders/credit_pay that carries
 * the session key and order id. Every order type goes to the same endpoint.
 */
package com.evrotec.lovebuildingmaterials.Pay;

import android.app.Activity;
import android.os.Handler;

import com.evrotec.lovebuildingmaterials.data.ConfirmOrderData;
import com.evrotec.lovebuildingmaterials.http.Config;
import com.evrotec.lovebuildingmaterials.http.HttpResults;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;

import java.util.HashMap;

public class CredictPay  implements IPay{

    private Activity context;
    private int orderType;
    private String order_id;

    private Handler handler;
    @Override
    public void init(Activity context, int orderType, String order_id, Handler handler) {
        this.context = context;
        this.orderType = orderType;
        this.order_id = order_id;
        this.handler = handler;
    }

    @Override
    public void pay() {

        String url = Config.getUrlPost("orders", "credit_pay");
        ConfirmOrderData obj = new ConfirmOrderData();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("sess_key", BaseUtil.getSesskey());
        paramsMap.put("order_id",order_id);
        // Unlike the Alipay and WeChat flows, no local handler sits in between: the response for
        // request code 1 goes directly to the caller's handler, which must check success itself.
        new HttpResults(context, handler, true, "信用额度支付...")
                .getData(url, HttpResults.HTTPPOST, obj, paramsMap,
                        1);
    }
}
