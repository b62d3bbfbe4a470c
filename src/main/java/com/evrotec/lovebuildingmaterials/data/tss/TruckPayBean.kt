/*
 * Describes one payment option: its numeric id, name, tips and description text.
 */
package com.evrotec.lovebuildingmaterials.data.tss

data class TruckPayBean(
    var pay_id: Int,
    var pay_name: String,
    var pay_tips: String,
    var pay_describe: String
)
