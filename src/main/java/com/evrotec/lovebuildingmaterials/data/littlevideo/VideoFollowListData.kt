package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * user/followList and user/fansList: a page of users.
 */
class VideoFollowListData : BaseData() {
    var data: FollowListInfo? = null
}
