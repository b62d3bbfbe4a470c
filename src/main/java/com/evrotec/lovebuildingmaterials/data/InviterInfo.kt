/*
 * Holds a single inviter string, which stays empty until it is assigned.
 */
package com.evrotec.lovebuildingmaterials.data

class InviterInfo {
    var inviter: String = ""
}
