package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

/**
 * The picture of a spec value (GoodsOption.attr_pic); the app reads none of its fields.
 */
public class AttrPic implements Serializable {
}
