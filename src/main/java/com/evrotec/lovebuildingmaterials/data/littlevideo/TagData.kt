package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * tag/tagList: a page of video tags.
 */
class TagData : BaseData() {
    var data: TagInfo? = null
}
