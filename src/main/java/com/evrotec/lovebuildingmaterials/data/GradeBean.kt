/*
 * Read-only set of grade and rebate bounds, a price amount and a time scope, all strings.
 */
package com.evrotec.lovebuildingmaterials.data

class GradeBean(val grade_max:String,val grade_min:String,val price_amount:String,
                val rebate_max_line:String,val rebate_min_line:String,val time_scope:String)
