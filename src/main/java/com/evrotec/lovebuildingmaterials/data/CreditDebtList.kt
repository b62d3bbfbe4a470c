/*
 * Wraps the credit debt items in a list that starts empty and non-null.
 */
package com.evrotec.lovebuildingmaterials.data

/**
 * Des：信用欠款列表
 */
class CreditDebtList {

    var credit_debt_list: ArrayList<CreditDebtItemBean> = ArrayList()
}
