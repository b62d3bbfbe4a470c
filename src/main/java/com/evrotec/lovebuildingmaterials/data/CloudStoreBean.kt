/*
 * Store details: id, name, address, intro, distance, image, activity tips and video URL, all empty
 * by default.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:云货架店铺信息
 */
class CloudStoreBean {
    var store_id: String = ""
    var store_name: String = ""
    var store_address: String = ""
    var introduce: String = ""
    var distance: String = ""
    var store_img: String = ""
    var act_tips: String = ""
    var video_play_url: String = ""
}
