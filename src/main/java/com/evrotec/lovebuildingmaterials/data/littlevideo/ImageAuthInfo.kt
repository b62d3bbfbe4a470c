package com.evrotec.lovebuildingmaterials.data.littlevideo

/**
 * All six strings are required constructor arguments and none has a default.
 */
data class ImageAuthInfo(
    var FileURL: String,
    var ImageId: String,
    var ImageURL: String,
    var RequestId: String,
    var UploadAddress: String,
    var UploadAuth: String
)
