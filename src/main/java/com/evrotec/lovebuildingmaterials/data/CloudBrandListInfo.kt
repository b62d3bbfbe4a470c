/*
 * Wraps the supplier list, which starts as an empty, non-null list.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:供应商列表
 */
class CloudBrandListInfo {
    var supplier_list: ArrayList<SupplierBean> = ArrayList()
}
