/*
 * Wraps a TruckDate as the nullable data field of a BaseData.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckDateData : BaseData() {
    var data: TruckDate? = null
}
