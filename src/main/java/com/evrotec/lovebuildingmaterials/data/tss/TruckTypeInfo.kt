/*
 * Holds one truck type's specs and pricing, all as strings, and formats the load and dimensions
 * into display text.
 */
package com.evrotec.lovebuildingmaterials.data.tss

data class TruckTypeInfo(
        var length_unit: String,
        var rec_id: String,
        var starting_distance: String,
        var starting_price: String,
        var truck_axle_number: String,
        var truck_height: String,
        var truck_img: String,
        var truck_length: String,
        var truck_load: String,
        var truck_type_id: String,
        var truck_width: String,
        var type_name: String,
        var unit_price: String,
        var weight_unit: String
) {
        /**
         * Builds two lines: the load followed by weight_unit, then length*width*height. No length
         * unit is appended.
         */
        fun getShowTruckInfo():String = "载重：$truck_load$weight_unit\n长*宽*高：$truck_length*$truck_width*$truck_height"
}
