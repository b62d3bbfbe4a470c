/*
 * Carries one boolean check_res result, which starts as false until assigned.
 */
package com.evrotec.lovebuildingmaterials.data.tss

class TruckDriverStatus {
   var check_res = false
}
