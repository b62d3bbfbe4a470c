/*
 * Describes one truck type with its size, load, pricing and units, carries it through Android
 * Parcels, and builds a short display text. writeToParcel writes the fields and the Parcel
 * constructor reads them in one shared order, so adding or moving a field means changing both in
 * step.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import android.os.Parcel
import android.os.Parcelable

class TruckBean() : Parcelable {
    var truck_type_id:String="" //车辆类型id
    var type_name:String="" //车类型名称
    var truck_img:String="" //车辆图片
    var truck_length:String="" //车长
    var truck_width:String="" //车宽
    var truck_height:String="" //车高
    var truck_load:String="" //载重
    var truck_axle_number:String="" //车轴数
    var rec_id:String="" //车辆id
    var starting_price:Int=0 //起步价
    var starting_distance:String="" //起步距离
    var unit_price:String="" //单价
    var weight_unit:String="" //重量单位
    var length_unit:String="" //长度单位
    var price_detail_url:String="" //价格详情链接

    /**
     * starting_price is the tenth value and the only Int, so it is read with readInt at that same
     * position. Any null string becomes the text "null".
     */
    constructor(parcel: Parcel) : this() {
        truck_type_id = parcel.readString().toString()
        type_name = parcel.readString().toString()
        truck_img = parcel.readString().toString()
        truck_length = parcel.readString().toString()
        truck_width = parcel.readString().toString()
        truck_height = parcel.readString().toString()
        truck_load = parcel.readString().toString()
        truck_axle_number = parcel.readString().toString()
        rec_id = parcel.readString().toString()
        starting_price = parcel.readInt()
        starting_distance = parcel.readString().toString()
        unit_price = parcel.readString().toString()
        weight_unit = parcel.readString().toString()
        length_unit = parcel.readString().toString()
        price_detail_url = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(truck_type_id)
        parcel.writeString(type_name)
        parcel.writeString(truck_img)
        parcel.writeString(truck_length)
        parcel.writeString(truck_width)
        parcel.writeString(truck_height)
        parcel.writeString(truck_load)
        parcel.writeString(truck_axle_number)
        parcel.writeString(rec_id)
        parcel.writeInt(starting_price)
        parcel.writeString(starting_distance)
        parcel.writeString(unit_price)
        parcel.writeString(weight_unit)
        parcel.writeString(length_unit)
        parcel.writeString(price_detail_url)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable lookup finds this factory. newArray returns an array
     * of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<TruckBean> {
        override fun createFromParcel(parcel: Parcel): TruckBean {
            return TruckBean(parcel)
        }

        override fun newArray(size: Int): Array<TruckBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Recomputed on each read. With truck_load 1.5, weight_unit t and sizes 4.2, 1.8 and 1.9, it
     * gives 载重：1.5t, then a new line, then 长*宽*高：4.2*1.8*1.9. length_unit is not shown.
     */
    val showHomeTxt:String
            get() = "载重：$truck_load$weight_unit\n长*宽*高：$truck_length*$truck_width*$truck_height"
}
