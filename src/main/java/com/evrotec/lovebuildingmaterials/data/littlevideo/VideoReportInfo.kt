package com.evrotec.lovebuildingmaterials.data.littlevideo

/**
 * data of VideoReportData: the report reasons VideoReportDialog lists.
 */
class VideoReportInfo {
    var report_list: ArrayList<VideoReportBean> = arrayListOf()
}
