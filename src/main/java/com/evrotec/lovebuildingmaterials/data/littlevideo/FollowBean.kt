/*
 * Data class carrying one integer status, with data-class equality and copy.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

data class FollowBean(var status : Int )
