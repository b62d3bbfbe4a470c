/*
 * Upload address and auth, image id and URLs, and request id; all six are required non-null
 * strings.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

data class ImageAuthInfo(
    var FileURL: String,
    var imageId: String,
    var imageURL: String,
    var RequestId: String,
    var uploadAddress: String,
    var uploadAuth: String
)
