/*
 * Holds an account type plus optional cash and credit parts, each null until set.
 */
package com.evrotec.lovebuildingmaterials.data

class AccountInfo{
    var account_type: String=""
    var cash_account_info: CashInfo?=null       //现金部分
    var credit_account_info: CreditInfo?=null     //授信部分
}
