/*
 * Wraps a TruckDriverList as the nullable data field of a BaseData.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckDriverListData : BaseData() {
    var data: TruckDriverList? = null
}
