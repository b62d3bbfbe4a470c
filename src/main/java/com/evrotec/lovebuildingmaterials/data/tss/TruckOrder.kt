/*
 * Carries only an order_id string, which starts empty.
 */
package com.evrotec.lovebuildingmaterials.data.tss

class TruckOrder {
    var order_id = ""
}
