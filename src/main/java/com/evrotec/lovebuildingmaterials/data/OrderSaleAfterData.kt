/*
 * Extends BaseData with an OrderSaleAfterInfo payload that can be set from outside and is null by
 * default.
 */
package com.evrotec.lovebuildingmaterials.data

class OrderSaleAfterData : BaseData() {

    var data: OrderSaleAfterInfo? = null

}
