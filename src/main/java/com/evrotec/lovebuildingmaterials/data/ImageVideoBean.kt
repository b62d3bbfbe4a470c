/*
 * Describes one media file by type, path and cover image, each defaulting to an empty string.
 */
package com.evrotec.lovebuildingmaterials.data

class ImageVideoBean {

    var file_type: String = ""
    var file_path: String = ""
    var file_cover_img: String = ""
}
