/*
 * Holds a product listing: two counts, a brand list and the public goods_list of BaseGoodsListInfo
 * entries.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class ProductListDetailData {
    private int total_goods_num;
    private int goods_count;
    private ArrayList<BrandData> brand_list;
    public ArrayList<BaseGoodsListInfo> goods_list;
}
