/*
 * Holds the upload target of a new video: its id, address and auth, each starting empty.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

class VideoAuthInfo {
    var videoId: String = ""
    var uploadAddress: String = ""
    var uploadAuth: String = ""
}
