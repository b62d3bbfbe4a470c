/*
 * Holds one page of videos; topic_list starts as an empty list.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

class VideoListInfo {
    var topic_list: ArrayList<VideoBean> = arrayListOf()
}
