/*
 * Wraps recordList, a required, non-null list of VideoMsgBean entries.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import java.util.ArrayList

data class VideoMsgInfo (var recordList: ArrayList<VideoMsgBean>)
