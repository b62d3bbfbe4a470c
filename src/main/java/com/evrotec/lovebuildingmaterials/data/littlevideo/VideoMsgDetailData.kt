/*
 * Extends BaseData with a VideoMsgDetail payload that stays null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

class VideoMsgDetailData : BaseData(){
    var data: VideoMsgDetail?=null
}
