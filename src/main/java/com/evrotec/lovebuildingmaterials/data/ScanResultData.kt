/*
 * Extends BaseData with a ScanInfo payload that is null by default and can be assigned only inside
 * this class.
 */
package com.evrotec.lovebuildingmaterials.data

class ScanResultData : BaseData() {

    var data: ScanInfo? = null
        private set
}
