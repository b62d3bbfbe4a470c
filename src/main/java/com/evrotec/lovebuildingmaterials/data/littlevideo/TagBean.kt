package com.evrotec.lovebuildingmaterials.data.littlevideo

/**
 * A video tag as listed and picked (tag search, publish); num is how many videos use it.
 */
class TagBean {
    var tag_id: String = ""
    var tag_name: String = ""
    var num: Int = 0
}
