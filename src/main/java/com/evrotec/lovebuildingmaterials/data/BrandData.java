package com.evrotec.lovebuildingmaterials.data;

/**
 * A brand of ProductListDetailData.brand_list; the app reads none of its fields.
 */
public class BrandData {
}
