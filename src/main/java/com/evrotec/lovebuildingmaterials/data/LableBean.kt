/*
 * Selectable label with a mutable checked flag, id and value; `val` needs backticks because it is
 * a Kotlin keyword.
 */
package com.evrotec.lovebuildingmaterials.data

class LableBean(var isChecked: Boolean, var id: String, var `val`: String)
