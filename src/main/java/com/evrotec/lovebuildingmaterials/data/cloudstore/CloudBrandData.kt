/*
 * Extends BaseData with an optional CloudBrandInfo payload, null by default.
 */
package com.evrotec.lovebuildingmaterials.data.cloudstore

import com.evrotec.lovebuildingmaterials.data.BaseData

class CloudBrandData: BaseData() {
    var data: CloudBrandInfo? = null
}
