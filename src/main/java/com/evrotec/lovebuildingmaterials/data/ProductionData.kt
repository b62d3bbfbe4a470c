/*
 * Read-only production record; is_original is private, so callers read it through the
 * is_original() function instead.
 */
package com.evrotec.lovebuildingmaterials.data

class ProductionData(private val is_original:Int,val add_time:String,val factory_name:String,val pl_name:String,
                     val pro_name:String,val pro_user:String,val supplier_name:String) {

    fun is_original():Int{
        return is_original
    }
}
