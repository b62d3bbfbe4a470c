package com.evrotec.lovebuildingmaterials.data.tss

class TruckDriverBean {
    var effective = 0
    var rec_id = "" //收藏id
    var driver_id = "" //司机id
    var driver_name = "" //司机名称
    var driver_mobile = "" //司机电话号
    var driver_pic = "" //司机头像
    var driver_score = ""//司机评分
    var truck_type_name = "" //货车类型名
    var truck_type_id = "" //货车类型id
    var truck_img = "" //货车图标
    var truck_length = "" //货车长度
    var truck_width = "" //货车宽度
    var truck_height = "" //货车高度
    var truck_load = "" //货车载重
    var weight_unit = ""//载重单位
    var length_unit = ""//长，宽，高单位

    /**
     * Dimensions are shown without length_unit. For example, load "10", unit "吨", sizes 4.2, 2, 2
     * give "载重：10吨\n长*宽*高：4.2*2*2".
     */
    val showTruckInfo get() = "载重：${truck_load}$weight_unit\n长*宽*高：${truck_length}*${truck_width}*${truck_height}"
}
