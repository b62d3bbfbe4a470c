/*
 * Holds one truck order as a data class: addresses, numeric status with its text, truck and driver
 * details, user_id and destn_num.
 */
package com.evrotec.lovebuildingmaterials.data.tss

data class TruckOrderBean(
    var add_date: String,
    var begin_address: String,
    var end_address: String,
    var order_id: String,
    var status: Int,
    var status_txt: String,
    var truck_number: String,
    var driver_name: String,
    var driver_mobile: String,
    var user_id: String, //货主id
    var destn_num: Int
)
