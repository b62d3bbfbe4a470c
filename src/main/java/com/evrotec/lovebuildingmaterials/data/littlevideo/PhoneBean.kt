/*
 * Data class carrying a single required, non-null mobile_phone string.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

data class PhoneBean(
    var mobile_phone: String
)
