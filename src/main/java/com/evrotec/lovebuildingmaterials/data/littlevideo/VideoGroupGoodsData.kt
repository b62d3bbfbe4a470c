package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * video/userGoodsList: the goods a user can link to a video, in groups.
 */
class VideoGroupGoodsData : BaseData() {
    var data: VideoGroupGoodsInfo? = null
}
