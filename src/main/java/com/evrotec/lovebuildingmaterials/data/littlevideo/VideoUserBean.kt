/*
 * Holds one video user's profile fields and carries them between screens as a Parcelable.
 * writeToParcel writes the four strings and then the six ints in a fixed order, and the Parcel
 * constructor reads them back in that same order, so the two must change together. CREATOR is the
 * companion the Parcelable mechanism uses to rebuild single instances and arrays.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import android.os.Parcel
import android.os.Parcelable

/**
 * A video user's profile (user_info of VideoUserData); passed between the profile screens as a
 * Parcelable and posted with "video_user_edite_ok" after an edit. relation_status as in
 * VideoFollowData.
 */
class VideoUserBean() : Parcelable {
    var nick_name: String = ""
    var avatar: String = ""
    var profile: String = ""
    var mobile_phone: String = ""
    var follow_num: Int = 0
    var fans_num: Int = 0
    var fav_num: Int = 0
    var is_vip: Int = 0
    var show_contact: Int = 0
    var relation_status: Int = 0

    /**
     * Each read must match the type and position of its write in writeToParcel; adding a field to
     * only one side shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        nick_name = parcel.readString().toString()
        avatar = parcel.readString().toString()
        profile = parcel.readString().toString()
        mobile_phone = parcel.readString().toString()
        follow_num = parcel.readInt()
        fans_num = parcel.readInt()
        fav_num = parcel.readInt()
        is_vip = parcel.readInt()
        show_contact = parcel.readInt()
        relation_status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(nick_name)
        parcel.writeString(avatar)
        parcel.writeString(profile)
        parcel.writeString(mobile_phone)
        parcel.writeInt(follow_num)
        parcel.writeInt(fans_num)
        parcel.writeInt(fav_num)
        parcel.writeInt(is_vip)
        parcel.writeInt(show_contact)
        parcel.writeInt(relation_status)
    }

    /**
     * 0 means the written contents hold no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the class gets the static CREATOR field every Parcelable must expose.
     */
    companion object CREATOR : Parcelable.Creator<VideoUserBean> {
        override fun createFromParcel(parcel: Parcel): VideoUserBean {
            return VideoUserBean(parcel)
        }

        /**
         * Slots start out null.
         */
        override fun newArray(size: Int): Array<VideoUserBean?> {
            return arrayOfNulls(size)
        }
    }
}
