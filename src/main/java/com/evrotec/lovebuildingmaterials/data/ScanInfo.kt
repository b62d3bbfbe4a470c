/*
 * Wraps one ProductionData in a single read-only property.
 */
package com.evrotec.lovebuildingmaterials.data

class ScanInfo(val productionData: ProductionData) {
}
