/*
 * BaseData response carrying the created TruckOrder in a nullable data field.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class TruckCreatOrderData :BaseData(){
 var data :TruckOrder? =null
}
