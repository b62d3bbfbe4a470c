package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * user/createFollow and user/destroyFollow: data.status is the relation afterwards
 * (0 none, 1 following, 2 followed by them, 3 mutual).
 */
class VideoFollowData : BaseData() {
    var data: FollowBean? = null
}
