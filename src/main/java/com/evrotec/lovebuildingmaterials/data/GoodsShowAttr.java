package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

/**
 * An entry of ProductDetailInfo.goods_show_attr; the app reads none of its fields.
 */
public class GoodsShowAttr implements Serializable {
}
