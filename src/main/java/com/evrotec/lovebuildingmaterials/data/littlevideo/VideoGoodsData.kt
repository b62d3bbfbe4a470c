package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * video/getVideoGoodsList: the goods linked to a video.
 */
class VideoGoodsData : BaseData() {
    var data: VideoGoodsInfo? = null
}
