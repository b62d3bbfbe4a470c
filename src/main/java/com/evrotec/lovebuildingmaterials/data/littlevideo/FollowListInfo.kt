/*
 * Pairs a total count, zero by default, with a nullable UserFollowBean list; total is stored
 * separately, not computed from userList.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

class FollowListInfo {
    var total : Int = 0

    var userList : ArrayList<UserFollowBean>?  = null
}
