/*
 * Extends BaseData with an optional inviter payload, null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:绑定邀请人bean
 */
class BindInviterData : BaseData() {
    var data: InviterInfo? = null
}
