/*
 * Brand entry with an id, a name and a title name, each empty by default.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:品牌
 */
class BrandBean{
    var brand_id: String=""
    var brand_name: String=""
    var title_name: String=""
}
