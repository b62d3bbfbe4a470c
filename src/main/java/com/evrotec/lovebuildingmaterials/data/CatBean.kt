/*
 * Category entry with an id, a name and a title name, each empty by default.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:分类
 */
class CatBean{
    var cat_id: String=""
    var cat_name: String=""
    var title_name: String=""
}
