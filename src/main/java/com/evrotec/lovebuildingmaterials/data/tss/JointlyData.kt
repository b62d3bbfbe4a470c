/*
 * Response wrapper extending BaseData; data stays null until assigned, so readers must null-check
 * it.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

class JointlyData : BaseData() {
    var data: Jointly? = null;
}
