package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * video/videoList and the other video list replies: data.topic_list holds the page of videos.
 */
class VideoListData : BaseData() {
    var data: VideoListInfo? = null
}
