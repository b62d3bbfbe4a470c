/*
 * Extends BaseData with a nullable TruckOrderInfo payload; callers must null-check it.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckOrderInfoDate : BaseData() {
    var data: TruckOrderInfo ?= null
}
