/*
 * Wraps a list of messages together with a message count and a current_time value.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

public class MessageListData extends BaseData {
    /*
    * data	object	系统消息列表
            msg_list	消息列表
            msg_num	消息数量*/
    public MessageListInfo data;

    public static class MessageListInfo {
        public List<MessageBean> msg_list;
        public int msg_num;
        public long current_time;
    }

    /**
     * Kept separate from MessageInfoData.MessageBean: it uses msg_date_time and has no notice_id
     * or content type.
     */
    public static class MessageBean {
        public String msg_content_link;
        public String msg_cover_img;
        public String msg_id;
        public String msg_title;
        public String msg_date_time;
        public String msg_type;
        public String summary;
        public String user_id;
        public String order_id;
    }
}
