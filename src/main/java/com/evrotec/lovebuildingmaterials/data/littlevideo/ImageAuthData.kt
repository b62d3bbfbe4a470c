/*
 * Extends BaseData with an optional ImageAuthInfo payload, null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

class ImageAuthData: BaseData() {
    var data: ImageAuthInfo? = null
}
