/*
 * Extends BaseData with a DealerInfo payload that other classes can read but not reassign.
 */
package com.evrotec.lovebuildingmaterials.data

class DealerInfoData :BaseData() {
    var data:DealerInfo? =null
        private set

}
