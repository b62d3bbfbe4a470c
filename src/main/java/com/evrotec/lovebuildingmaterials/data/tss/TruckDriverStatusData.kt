/*
 * Wraps a TruckDriverStatus as the nullable data field of a BaseData.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckDriverStatusData : BaseData() {
    var data: TruckDriverStatus? = null
}
