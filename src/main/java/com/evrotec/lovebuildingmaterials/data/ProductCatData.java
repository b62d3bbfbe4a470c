/*
 * Holds a category's goods list with its brand and sort options, reusing the BrandInfo and
 * SortInfo types from DirectSendData.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

// 商品分类范围数据
public class ProductCatData extends BaseData {

    public ProductListBean data;

    public class ProductListBean {
        public List<BaseGoodsListInfo> goods_list;
        public List<DirectSendData.BrandInfo> brand_list;
        public List<DirectSendData.SortInfo> sort_list;
    }
}
