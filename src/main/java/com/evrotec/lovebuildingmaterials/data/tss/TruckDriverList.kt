/*
 * Holds collect_num alongside a list of TruckDriverBean entries, as a data class.
 */
package com.evrotec.lovebuildingmaterials.data.tss

data class TruckDriverList(var collect_num: Int, var collect_truck_list: ArrayList<TruckDriverBean>)
