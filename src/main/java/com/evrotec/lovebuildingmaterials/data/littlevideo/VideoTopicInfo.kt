package com.evrotec.lovebuildingmaterials.data.littlevideo

class VideoTopicInfo {
    /** 1 liked, 0 not. */
    var is_fav: Int = 0
    /** 1 following the author, 0 not. */
    var follow_status: Int = 0
}
