/*
 * Holds the grouped goods a user can link to a video; group_list starts as null.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

class VideoGroupGoodsInfo {
    var group_list: ArrayList<VideoGroupBean>? = null
}
