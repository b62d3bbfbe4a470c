package com.evrotec.lovebuildingmaterials.data

/**
 * des:账单详情item
 */
class BillItemBean {


    var action_type: Int = 0    ///用来显示图什么图标，等
    var action_type_icon: String = ""      //动作图标
    var title: String = ""          //标题
    /**
     * Unlike the other text fields, date may be null.
     */
    var date: String? = ""            ///申请日期
    var dispatch_code: String = "" //发货单号
    var app_code: String = ""      //申请单号
    /**
     * Amounts are text starting at "0" and must be parsed before any sums.
     */
    var amount: String = "0"          //金额
    var dispatch_detail: ArrayList<DispatchBean> = ArrayList()    //发货信息
    var action_desc: String = ""           //动作描述
    var month_balance: String = "0" //截止目前的月欠款余额
}
