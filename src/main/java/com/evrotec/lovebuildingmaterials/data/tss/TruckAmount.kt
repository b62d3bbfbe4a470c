package com.evrotec.lovebuildingmaterials.data.tss

/*
* 获取金额*/
class TruckAmount{
    /**
     * Both amounts are strings that stay empty until filled, so parse them before any arithmetic.
     */
    var amount:String="" //原金额
    var discount_amount:String="" //优惠
}
