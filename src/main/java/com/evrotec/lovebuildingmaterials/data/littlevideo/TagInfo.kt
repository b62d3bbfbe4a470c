/*
 * Holds a page of tags; tag_list starts as an empty list.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

class TagInfo {
    var tag_list: ArrayList<TagBean> = arrayListOf()
}
