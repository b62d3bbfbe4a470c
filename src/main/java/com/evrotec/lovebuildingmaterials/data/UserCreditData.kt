/*
 * Extends BaseData with an optional UserCreditInfo payload, null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data

class UserCreditData : BaseData() {
    var data: UserCreditInfo? = null
}
