/*
 * Pairs a required id with its content, both non-null strings.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

data class VideoReportBean (var id:String,var content:String)
