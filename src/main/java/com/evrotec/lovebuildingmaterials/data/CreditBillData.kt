/*
 * Extends BaseData with an optional credit bill payload, null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:信用账单总结果
 */
class CreditBillData : BaseData() {
    var data: CreditBillInfo? = null
}
