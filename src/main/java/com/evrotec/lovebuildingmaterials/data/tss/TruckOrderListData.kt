package com.evrotec.lovebuildingmaterials.data.tss

import com.evrotec.lovebuildingmaterials.data.BaseData

/**
 * describe: 卡车订单
 */
class TruckOrderListData : BaseData() {
    /**
     * Stays null until assigned; holds the order count and the order list.
     */
    var data: TruckOrderList ?= null
}
