/*
 * Picks a payment implementation by payType, initializes it with the order and the caller's
 * handler, and starts the payment; an unrecognised payType does nothing.
 */
package com.evrotec.lovebuildingmaterials.Pay;

import android.app.Activity;
import android.os.Handler;

public class PayUtils {

	public static void pay(Activity context,String order_id,Handler handler,int payType){
		// Without an orderType the order is treated as a normal order, type 0.
		pay(context, 0, order_id, handler, payType);
	}
	
	// payType: 1 信用额度, 2 支付宝, 3 微信
	public static void pay(Activity context,int orderType,String order_id,Handler handler,int payType){
		IPay pay = null;
		switch (payType){
		case 2:{
			pay = new AliPay();
			pay.init(context,orderType,order_id,handler);
			pay.pay();
			break;
		}
		case 3:{
			pay = new WXPay();
			pay.init(context,orderType,order_id,handler);
			pay.pay();
			break;
		}
		case 1:{
			pay = new CredictPay();
			pay.init(context,orderType,order_id,handler);
			pay.pay();
			break;
		}
		default:
			break;
		}
	}
}
