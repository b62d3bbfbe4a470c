/*
 * Response wrapper adding a nullable TruckAmount payload to BaseData.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckAmountDate :BaseData(){
    var data :TruckAmount? =null
}
