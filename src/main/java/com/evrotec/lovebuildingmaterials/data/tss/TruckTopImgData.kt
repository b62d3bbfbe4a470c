/*
 * Extends BaseData with a nullable TopImg payload; read it only after a null-check.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckTopImgData : BaseData() {
    var data: TopImg ?= null
}
