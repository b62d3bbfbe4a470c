/*
 * Store info with optional details, plus category and brand lists that start empty.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:云货架店铺数据信息
 */
class CloudStoreInfo {
    var store_info: CloudStoreBean? = null
    var cat_list: ArrayList<CatBean> = ArrayList()
    var brand_list: ArrayList<BrandBean> = ArrayList()
}
