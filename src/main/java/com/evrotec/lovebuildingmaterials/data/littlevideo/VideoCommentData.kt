/*
 * Response wrapper whose data holds the comment total and comment lists.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * 视频评论列表bean
 */
class VideoCommentData : BaseData() {
    var data: VideoCommentInfo? = null

}
