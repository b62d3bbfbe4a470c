package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * video/createUploadVideo and its refresh: the upload address and auth of a new video.
 */
class VideoAuthData : BaseData() {
    var data: VideoAuthInfo? = null
}
