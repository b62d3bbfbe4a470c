/*
 * Holds one dispatched product line; every field, quantity and price included, is a string
 * defaulting to empty.
 */
package com.evrotec.lovebuildingmaterials.data

class DispatchBean {

    var product_sn: String = ""

    var product_name: String = ""
    var product_attr_name: String = ""

    var dispatch_num: String = ""

    var product_price: String = ""

    var unit: String = ""
}
