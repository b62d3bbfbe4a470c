/*
 * Declares QQUionidData with no fields, methods or superclass beyond Object.
 */
package com.evrotec.lovebuildingmaterials.data;

public class QQUionidData {
}
