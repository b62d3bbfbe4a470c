package com.evrotec.lovebuildingmaterials.Pay;

import android.app.Activity;
import android.os.Handler;

public interface IPay {

    /**
     * @param context 当前界面Activity
     * @param orderType 订单类型  0 普通订单  1 车辆订单
     */
    void init(Activity context, int orderType, String order_id, Handler handler);

    /**
     * 支付
     */
    void pay();

}
