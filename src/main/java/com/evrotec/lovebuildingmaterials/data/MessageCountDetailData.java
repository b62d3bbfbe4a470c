package com.evrotec.lovebuildingmaterials.data;

/**
 * data of MessageNewCountData; the app reads none of its fields.
 */
public class MessageCountDetailData {
}
