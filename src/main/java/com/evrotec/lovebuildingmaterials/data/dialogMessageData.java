/*
 * Declares an empty class with no fields or methods.
 */
package com.evrotec.lovebuildingmaterials.data;

public class dialogMessageData {

}
