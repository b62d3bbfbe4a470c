/*
 * Pairs the comment and the reply returned after a comment is posted.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

data class VideoCommentBack(
    val commentInfo: VideoCommentBean? = null,
    val commentReplyInfo: VideoCommentBean? = null
)
