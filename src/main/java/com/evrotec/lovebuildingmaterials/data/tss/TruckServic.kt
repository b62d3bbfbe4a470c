package com.evrotec.lovebuildingmaterials.data.tss

import java.util.ArrayList

/**
 * describe: 配置数据
 */
data class TruckServic(
    var tools_list: ArrayList<TruckLable>,
    var services_list: ArrayList<TruckLable>,
    var payment_list: ArrayList<TruckPayBean>,
    var collect_truck_list: ArrayList<TruckDriverBean>
)
