/*
 * Extends BaseData with nullable configuration: tools, services, payments and collected trucks.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckServiceData : BaseData() {
    var data: TruckServic ?= null
}
