package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * user/userInfo and user/othersList: a video user's profile.
 */
class VideoUserData : BaseData() {
    var data: VideoUserInfo? = null
}
