/*
 * Holds a single tag name that travels through a Parcel; the Parcel constructor reads back the one
 * string that writeToParcel writes.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import android.os.Parcel
import android.os.Parcelable

/**
 * A tag of a video (VideoBean.tag_list); parcelled with the VideoBean.
 */
class Tag() : Parcelable {
    var tag_name: String = ""

    constructor(parcel: Parcel) : this() {
        tag_name = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(tag_name)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that Android finds it as the static CREATOR field when it
     * reads a Tag from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Tag> {
        override fun createFromParcel(parcel: Parcel): Tag {
            return Tag(parcel)
        }

        override fun newArray(size: Int): Array<Tag?> {
            return arrayOfNulls(size)
        }
    }
}
