/*
 * Extends BaseData with an optional supplier list payload, null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:供应商列表
 */
class CloudBrandListData : BaseData() {
    var data: CloudBrandListInfo? = null
}
