/*
 * Data class holding an Arn and an AssumedRoleId, both required non-null constructor strings.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

data class AssumedRoleUser(
    var Arn: String,
    var AssumedRoleId: String
)
