/*
 * Holds one address entry with coordinates, contact details and region code as strings, and moves
 * it between Android components through a Parcel. Each field is written and read back in the same
 * fixed order.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import android.os.Parcel
import android.os.Parcelable

/*
* 存储数据类*/
class TruckAddressBean() : Parcelable {
    var latitude="" //纬度
    var longitude="" //经度
    var address_name="" //地址名称
    var address="" //具体地址
    var address_number="" //门牌号
    var ad_code="" //行政区划代码
    var consignee="" //收货人/联系人
    var mobile="" //手机号

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them. A null string read
     * here becomes the text "null".
     */
    constructor(parcel: Parcel) : this() {
        latitude = parcel.readString().toString()
        longitude = parcel.readString().toString()
        address_name = parcel.readString().toString()
        address = parcel.readString().toString()
        address_number = parcel.readString().toString()
        ad_code = parcel.readString().toString()
        consignee = parcel.readString().toString()
        mobile = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(latitude)
        parcel.writeString(longitude)
        parcel.writeString(address_name)
        parcel.writeString(address)
        parcel.writeString(address_number)
        parcel.writeString(ad_code)
        parcel.writeString(consignee)
        parcel.writeString(mobile)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds the Parcelable factory through a static member named CREATOR, which this named
     * companion supplies.
     */
    companion object CREATOR : Parcelable.Creator<TruckAddressBean> {
        override fun createFromParcel(parcel: Parcel): TruckAddressBean {
            return TruckAddressBean(parcel)
        }

        override fun newArray(size: Int): Array<TruckAddressBean?> {
            return arrayOfNulls(size)
        }
    }

}
