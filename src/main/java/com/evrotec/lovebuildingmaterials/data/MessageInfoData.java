/*
 * Wraps a single message lookup: the payload nests one MessageBean under msg_info, and every
 * message field is kept as a string.
 */
package com.evrotec.lovebuildingmaterials.data;

public class MessageInfoData extends BaseData {
    /*
    * user_id :
    * msg_content_type :
    * msg_content_link :
    * msg_id :
    * msg_time :
    * msg_title :
    * msg_type :
    * order_id :
    * notice_id :
    * summary :
    * msg_cover_img :*/
    public MessageDetail data;

    public class MessageDetail {
        public MessageBean msg_info;
    }

    /**
     * Differs from the list bean in MessageListData: it carries msg_time, msg_content_type and
     * notice_id, and has no msg_date_time.
     */
    public class MessageBean {
        public String user_id;
        public String msg_content_type;
        public String msg_content_link;
        public String msg_id;
        public String msg_time;
        public String msg_title;
        public String msg_type;
        public String order_id;
        public String notice_id;
        public String summary;
        public String msg_cover_img;
    }
}
