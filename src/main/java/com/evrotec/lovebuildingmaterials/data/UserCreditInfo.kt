/*
 * Wraps a single nullable AccountInfo, which is null on a fresh instance.
 */
package com.evrotec.lovebuildingmaterials.data

class UserCreditInfo {

    var accountInfo: AccountInfo? = null

}
