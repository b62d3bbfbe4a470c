/*
 * Credit bill header: period bounds are Longs starting at zero, amounts are strings defaulting to
 * "0", and the bill item and tag lists start empty.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:信用账单头部数据
 */
class CreditBillInfo {

    var bill_begin_time: Long = 0

    var bill_end_time: Long = 0

    var month_pay_amount: String = "0"    ///月累计支出

    var month_income_amount: String = "0"  ///月累计收入

    var month_balance: String = "0"           //截至今天的月欠款

    var prev_month_balance: String = "0"              ///账单日后剩余的欠款,没有还完的钱
    var receivable_list: ArrayList<BillItemBean> = ArrayList()          //账单详情列表
    var filter_tag_list: ArrayList<BillTagBean> = ArrayList()  //标签列表

    var receivable_month: String = ""           //标题栏

    var export_file_name: String = ""       //导出文件名
    var export_to_excel: String = ""    //下载账单到excel
    /**
     * The item count is kept as a string, like the amounts.
     */
    var receivable_num: String = "0"
}
