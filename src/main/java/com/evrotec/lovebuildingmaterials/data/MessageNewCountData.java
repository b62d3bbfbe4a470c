package com.evrotec.lovebuildingmaterials.data;

/**
 * Per the sample below, third_push arrives as the string "0" or "1", while the three counts are
 * ints.
 */
public class MessageNewCountData extends BaseData {
    /*
    *   third_push	string	1	第三方推送 1正常 0关闭
        sys_notice_num	int	0	系统通知 没阅读数量
        activity_num	int	2	活动消息 没阅读数量
        shipping_num	int	3	设备信息 没阅读数量

{
    "status": 0,
    "msg": "OK",
    "data": {
        "third_push": "0",
        "sys_notice_num": 0,
        "activity_num": 2,
        "shipping_num": 3
    }
}*/
    private MessageCountDetailData data;

    public MessageCountDetailData getData() {
        return data;
    }

    public void setData(MessageCountDetailData data) {
        this.data = data;
    }
}
