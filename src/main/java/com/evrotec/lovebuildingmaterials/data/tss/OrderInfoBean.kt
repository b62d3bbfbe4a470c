/*
 * Describes one order: its addresses, amount and discount, driver, truck type and use time; status
 * is the only Int field, paired with status_txt.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import java.util.ArrayList

data class OrderInfoBean(var address_list: ArrayList<TruckAddress>,var amount:String,var discount_amount:String,var driver_info: DriverInfo,var order_id:String,var other_services:String,var remark:String,var status:Int,var status_txt:String,var tools:String,var truck_type_info:TruckTypeInfo,var use_time:String,var user_id:String)
