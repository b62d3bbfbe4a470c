/*
 * Carries the user_info profile nested under VideoUserData's data; null until set.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

class VideoUserInfo {
    var user_info: VideoUserBean? = null
}
