/*
 * Holds truck_type_list of TruckBean entries, which starts as an empty list rather than null.
 */
package com.evrotec.lovebuildingmaterials.data.tss

class TruckList {
    var truck_type_list: List<TruckBean> = ArrayList<TruckBean>()
}
