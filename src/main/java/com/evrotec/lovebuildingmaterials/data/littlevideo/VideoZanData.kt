package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * video/operateTopicFav: the like state after the toggle.
 */
class VideoZanData : BaseData() {
    var data: VideoZanInfo? = null
}
