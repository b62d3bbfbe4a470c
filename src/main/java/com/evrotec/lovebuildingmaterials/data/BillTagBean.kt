/*
 * Bill tag with an id and a display name, both empty by default.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:账单标签
 */
class BillTagBean {
    var tag_id: String = ""
    var tag_name: String = ""
}
