package com.evrotec.lovebuildingmaterials.data.tss

/**
 * describe: 订单详情数据
 */
data class TruckOrderInfo(
    var order_info: OrderInfoBean
)
