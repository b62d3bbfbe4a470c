/*
 * One piece of text; NodeList renders only nodes whose type is "text" and uses color as a font
 * color.
 */
package com.evrotec.lovebuildingmaterials.data

class Node(var color: String, var text: String, var type: String)
