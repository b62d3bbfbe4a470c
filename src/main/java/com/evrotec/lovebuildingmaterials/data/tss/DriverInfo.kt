/*
 * Holds one driver's id, mobile, name, pic and score, all stored as strings.
 */
package com.evrotec.lovebuildingmaterials.data.tss

data class DriverInfo(var id:String,var mobile:String ,var name:String,var pic:String,var score:String)
