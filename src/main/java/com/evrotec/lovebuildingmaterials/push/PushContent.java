/*
 * Carries one push message as a Serializable bean: the target order or notice id, the body text
 * and the push type. PushReceiver fills it from push extras and can put it into an Intent, and
 * NotificationService reads it back with getSerializableExtra.
 */
package com.evrotec.lovebuildingmaterials.push;

import java.io.Serializable;

public class PushContent implements Serializable {
    private String order_id;//推送为订单id:order_id;或系统通知:notice_id
    private String notice_id;
    private String msg_body;//推送消息内容
    private String action;//推送类型

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getNotice_id() {
        return notice_id;
    }

    public void setNotice_id(String notice_id) {
        this.notice_id = notice_id;
    }

    public String getMsg_body() {
        return msg_body;
    }

    public void setMsg_body(String msg_body) {
        this.msg_body = msg_body;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
