/*
 * Extends BaseData with an optional store payload, null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:云货架店铺数据
 */
class CloudStoreData : BaseData() {
    var data: CloudStoreInfo? = null
}
