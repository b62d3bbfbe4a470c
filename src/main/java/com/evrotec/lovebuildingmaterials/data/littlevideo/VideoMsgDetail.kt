/*
 * Groups one VideoCommentBean with a list of VideoCommentBean and a list of VideoBean. All three
 * default to null, so no-argument construction works.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import java.util.ArrayList

data class VideoMsgDetail (var comment_info: VideoCommentBean?=null,
                           var reply_info: ArrayList<VideoCommentBean>?=null,
                           var topic_info: ArrayList<VideoBean>?=null)
