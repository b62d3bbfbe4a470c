package com.evrotec.lovebuildingmaterials.data.littlevideo

/**
 * data of VideoReportData; nothing in the app reads its content.
 */
class VideoReportInfo
