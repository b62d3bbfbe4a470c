/*
 * Groups the latest message and unread count for three message categories: activity, shipping and
 * system.
 */
package com.evrotec.lovebuildingmaterials.data;

public class MessageCatData extends BaseData {
    /*
    * data	object	消息分类
            last_msg	显示最后一条的信息
            num	显示未读消息数量*/
    public MessageCatInfo data;

    public static class MessageCatInfo {
        public MessageCatBean activity_msg_data;
        public MessageCatBean shipping_msg_data;
        public MessageCatBean sys_msg_data;
    }

    /**
     * num defaults to 0 and last_msg_time is held as a long, unlike the string times in other
     * message beans.
     */
    public static class MessageCatBean {
        public String last_msg;
        public int num;
        public long last_msg_time;
    }
}
