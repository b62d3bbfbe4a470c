/*
 * Extends BaseData with a VideoMsgInfo payload that stays null until assigned.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

class VideoMsgData :BaseData(){
    var data: VideoMsgInfo?=null
}
