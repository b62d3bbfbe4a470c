/*
 * Serializable shipping-method record with public fields, a few getters and setters, a settable
 * send time and a list of days, each with hour strings.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.List;

/**
 * 配送方式
 */

public class Distribution implements Serializable {

    public String id;
    public String name;
    public String service_name;
    public String money_show;
    public String pay_title;
    public String time_title;
    /**
     * Each ShippingDayBean pairs a date and its show_date label with the hour strings listed for
     * that day.
     */
    public List<ShippingDayBean> shipping_day_list;
    public String send_distance;
    public String service_desc;
    public String money_desc;
    public int begin_time;
    public int end_time;

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    /**
     * Written through setSendTime or by direct access to the public field; no other field in this
     * class is derived from it.
     */
    public String sendTime;

    public double getMoney() {
        return money;
    }

    /**
     * Read through getMoney, which has no matching setter, although the field itself is public.
     */
    public double money;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getService_name() {
        return service_name;
    }

    public String getMoney_desc() {
        return money_desc;
    }

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing Distribution;
     * serializing one also serializes that Distribution.
     */
    public class ShippingDayBean implements Serializable {
        public String date;
        public String show_date;
        public List<String> hour_list;
    }
}
