package com.evrotec.lovebuildingmaterials.data.tss

/**
 * 订单地址
 */
data class TruckAddress(
    var address:String,
    var address_name:String,
    var address_number:String,
    var city:String,
    var consignee:String,
    var district:String,
    var latitude:String,
    var longitude:String,
    var mobile:String,
    var order_id:String,
    var province:String,
    var rec_id:String,
    var sort:String
)
