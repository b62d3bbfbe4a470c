package com.evrotec.lovebuildingmaterials.data.littlevideo

/**
 * A user in a follow or fans list; relation_status as in VideoFollowData.
 */
class UserFollowBean {
    var user_id: String = ""
    var nick_name: String = ""
    var profile: String = ""
    var avatar: String = ""
    var relation_status: Int = 0
}
