/*
 * One brand activity entry with empty-string defaults; act_title holds its sale items as
 * HomeNewData.ActSaleBean objects.
 */
package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.HomeNewData

import java.util.ArrayList

class JointlyBean {
    var act_id: String = "";
    var act_name: String = ""
    var act_title: ArrayList<HomeNewData.ActSaleBean> = ArrayList();
    var act_img: String = ""
}
