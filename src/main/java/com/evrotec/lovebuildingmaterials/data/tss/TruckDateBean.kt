/*
 * Holds a date with its display text plus hour and minute choice lists, and passes the two date
 * strings through an Android Parcel.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import android.os.Parcel
import android.os.Parcelable

class TruckDateBean() :Parcelable {
    var date = ""
    var show_date = ""
    var hourList = ArrayList<String>()
    var minuteList = ArrayList<String>()

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Reads in the same order that writeToParcel writes, date then show_date; a null string read
     * becomes the text "null" through the template.
     */
    constructor(parcel: Parcel) : this() {
        date = "${parcel.readString()}"
        show_date = "${parcel.readString()}"
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(show_date)
    }

    companion object CREATOR : Parcelable.Creator<TruckDateBean> {
        override fun createFromParcel(parcel: Parcel): TruckDateBean {
            return TruckDateBean(parcel)
        }

        override fun newArray(size: Int): Array<TruckDateBean?> {
            return arrayOfNulls(size)
        }
    }

}
