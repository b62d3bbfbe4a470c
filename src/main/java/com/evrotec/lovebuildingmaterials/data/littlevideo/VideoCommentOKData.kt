/*
 * Response wrapper for a posted comment, carrying the returned comment and reply.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * 评论成功后返回的数据bean
 */
class VideoCommentOKData : BaseData() {
    val data: VideoCommentBack? = null
}
