/*
 * Wraps one nullable SupplierBean, so brand details reuse the supplier model.
 */
package com.evrotec.lovebuildingmaterials.data.cloudstore

import com.evrotec.lovebuildingmaterials.data.SupplierBean

class CloudBrandInfo {
    var supplier_info: SupplierBean? = null
}
