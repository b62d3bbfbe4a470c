/*
 * Holds a label's id and name with a checked flag that can change.
 */
package com.evrotec.lovebuildingmaterials.data.tss

data class TruckLable(
    var isChecked: Boolean,
    var id: String,
    var name: String
)
