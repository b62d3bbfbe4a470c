/*
 * Paths and URLs for an uploaded image, video and cover, all empty by default; isVideoUI starts
 * false.
 */
package com.evrotec.lovebuildingmaterials.data

class UploadImgInfo {
    var img_path = ""
    var isVideoUI = false
    var img_url = ""
    var video_url = ""
    var video_path = ""
    var cover_img_path = ""
    var cover_img_url = ""
}
