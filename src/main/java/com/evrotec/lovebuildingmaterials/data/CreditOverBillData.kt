/*
 * Extends BaseData with a CreditDebtList payload that stays null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data

class CreditOverBillData : BaseData() {

    var data: CreditDebtList? = null
}
