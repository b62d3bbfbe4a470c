/*
 * Holds one entry of VideoMsgInfo.recordList. Every field is mutable, required and non-null:
 * comment_id and reply_id are Int, and the other fifteen are String.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

/**
 * As a data class, equals, hashCode and copy() cover all seventeen constructor fields.
 */
data class VideoMsgBean (var add_time:String,
                         var comment_id:Int,
                         var reply_id:Int,
                         var cover_img:String,
                         var record_comment_id:String,
                         var record_content:String,
                         var record_id:String,
                         var record_nick_name:String,
                         var record_reply_id:String,
                         var record_user_avatar:String,
                         var record_user_id:String,
                         var record_user_nick_name:String,
                         var status:String,
                         var time:String,
                         var topic_cover_img:String,
                         var topic_id:String,
                         var user_id:String)
