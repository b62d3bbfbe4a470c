package com.evrotec.lovebuildingmaterials.data;

/**
 * data of goods/addGoodsToCart; only code and msg of the reply are read.
 */
public class AddShopCarDetailData {
}
