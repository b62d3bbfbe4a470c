/*
 * Carries a video's VOD id and cover image through a Parcel, writing and reading the two strings
 * in the same order.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import android.os.Parcel
import android.os.Parcelable

/**
 * The media of a video: its Aliyun VOD id (what the player plays) and its cover image.
 */
class VideoInfo() : Parcelable {
    /**
     * This is nullable, unlike cover_img, and is read back unchanged, so a missing id is still
     * null after parcelling.
     */
    var ali_video_id: String? = null
    var cover_img: String = ""

    constructor(parcel: Parcel) : this() {
        ali_video_id = parcel.readString()
        cover_img = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ali_video_id)
        parcel.writeString(cover_img)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds it when it reads a VideoInfo from a
     * Parcel.
     */
    companion object CREATOR : Parcelable.Creator<VideoInfo> {
        override fun createFromParcel(parcel: Parcel): VideoInfo {
            return VideoInfo(parcel)
        }

        override fun newArray(size: Int): Array<VideoInfo?> {
            return arrayOfNulls(size)
        }
    }
}
