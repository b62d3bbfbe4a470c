package com.evrotec.lovebuildingmaterials.data.tss

import java.util.ArrayList

/**
 * describe: 卡车订单列表
 */
data class TruckOrderList(
    var order_count: Int,
    var order_list: ArrayList<TruckOrderBean>
)
