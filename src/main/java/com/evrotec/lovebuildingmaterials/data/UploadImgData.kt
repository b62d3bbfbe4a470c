/*
 * Extends BaseData with an optional UploadImgInfo payload, null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data

class UploadImgData: BaseData() {
    var data: UploadImgInfo? = null
}
