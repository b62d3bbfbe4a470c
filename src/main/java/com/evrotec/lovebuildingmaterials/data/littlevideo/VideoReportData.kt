/*
 * Extends BaseData with a VideoReportInfo payload that stays null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

class VideoReportData : BaseData(){
    var data: VideoReportInfo?=null
}
