/*
 * Holds the goods linked to one video; goods_list starts as null.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo

class VideoGoodsInfo {
    var goods_list: ArrayList<BaseGoodsListInfo>? = null
}
