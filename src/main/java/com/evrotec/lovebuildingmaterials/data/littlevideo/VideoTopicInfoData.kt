package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * video/getTopicOperateInfo: the viewer's like and follow state for a video.
 */
class VideoTopicInfoData : BaseData() {
    var data: VideoTopicInfo? = null
}
