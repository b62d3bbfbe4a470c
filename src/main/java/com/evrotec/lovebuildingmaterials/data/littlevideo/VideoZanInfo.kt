/*
 * Holds the like flag returned by the topic like toggle; defaults to not liked.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

class VideoZanInfo {
    /** 1 liked, 0 not. */
    var is_fav: Int = 0
}
