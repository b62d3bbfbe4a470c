package com.evrotec.lovebuildingmaterials.data.littlevideo

/**
 * Result of a comment or reply post; either part may be null.
 */
data class VideoCommentBack(
    var commentInfo: VideoCommentBean? = null,
    var commentReplyInfo: VideoCommentBean? = null
)
