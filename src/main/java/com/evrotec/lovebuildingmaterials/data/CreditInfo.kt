/*
 * Holds credit account state and amounts; every amount is a string defaulting to "0", so callers
 * must parse it before doing arithmetic.
 */
package com.evrotec.lovebuildingmaterials.data

class CreditInfo {
    var credit_account_state: Boolean = false //账户状态
    var credit_limit: String = "0"//信用字额度
    var credit_limit_used: String = "0"//信用字已用额度
    var credit_limit_balance: String = "0"//信用字余额
    var credit_limit_overdue: String = "0"//信用字额度逾期未还
    var credit_limit_will_overdue: String = "0"//信用字额度即将逾期
    var credit_limit_will_overdue_date: String = ""//即将逾期信用字还款日期
}
