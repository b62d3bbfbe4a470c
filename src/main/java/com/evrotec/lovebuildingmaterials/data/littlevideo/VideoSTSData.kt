package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * video/assumeRole: STS credentials for the video player and uploader.
 */
class VideoSTSData : BaseData() {
    var data: StsTokenBean? = null
}
