package com.evrotec.lovebuildingmaterials.data;

/**
 * A notice of HomeMessageInnerData.notice_list; the app reads none of its fields.
 */
public class HomeMessageDetailData {
}
