/*
 * Cash part of an account; amounts are kept as strings defaulting to "0", and both bill dates are
 * nullable.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * des:账户现金部分
 */
class CashInfo{
    var balance: String="0"         //可使用余额
    var freeze_amount: String="0"       //冻结中的金额
    var prev_month_repayment_amount: String="0"         //上个账单日累计欠款
    var curr_month_repayment_amount: String="0" //最近账单日累计欠款
    var prev_month_date: String?=""             //上个账单日
    var curr_month_date: String?=""             //最近账单日
}
