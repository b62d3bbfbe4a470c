/*
 * Wraps a TruckList as the nullable data field of a BaseData.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckListDate : BaseData() {
    var data: TruckList? = null
}
