package com.evrotec.lovebuildingmaterials.data

/**
 * Des：信用欠款bean
 */
class CreditDebtItemBean {
    var action_type_icon: String = ""      //动作图标
    var title: String = ""           //标题
    /**
     * date may be null, unlike the other text fields.
     */
    var date: String? = ""             //申请日期
    var dispatch_detail: ArrayList<DispatchBean> = ArrayList()            //发货信息
    var dispatch_code: String = ""  //发货单号
    /**
     * Starts at 0, and debt_state starts false.
     */
    var expire_days: Int = 0        //逾期天数
    var amount: String = "0"           //账单金额
    var debt_amount: String = "0"     //欠款金额
    var overdue_date: String = ""    //到期还款时间
    var debt_state: Boolean = false  //是否逾期

}
