/*
 * Mutable supplier profile with company text, logo, image URLs, video and VR links, and lists of
 * play videos and goods; a new instance starts with empty strings and empty lists, not nulls.
 */
package com.evrotec.lovebuildingmaterials.data

import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean

class SupplierBean {
    var supplier_id = ""

    var supplier_name = ""

    var company_name = ""

    var company_introduce = ""

    var supplier_address = ""

    var supplier_logo_url = ""

    var supplier_images = arrayListOf<String>()

    var video_play_url = "" // 视频播放地址
    var supplier_vr_cover_url = "" // VR封面地址
    var supplier_vr_link_url = "" // VR连接地址

    var play_video_list = arrayListOf<VideoBean>() // 播放视频列表

    var goods_list = arrayListOf<FactoryGoodsData.GoodsInfo>() // 商品列表
}
