/*
 * Pairs a date string with a Float value; `val` is backticked because it is a Kotlin keyword.
 */
package com.evrotec.lovebuildingmaterials.data

class SaleRankBean(var date: String, var `val`: Float){
}
