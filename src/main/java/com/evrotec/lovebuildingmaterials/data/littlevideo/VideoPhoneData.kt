/*
 * Extends BaseData with a PhoneBean payload that starts out null.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import com.evrotec.lovebuildingmaterials.data.BaseData

class VideoPhoneData : BaseData(){
    var data:PhoneBean?=null
}
