package com.evrotec.lovebuildingmaterials.data;

/**
 * 产品属性信息接口返回
 */
public class ProductAttrsPriceData extends BaseData {

    //    goods_store_counts	String	0.00	商品库存
//    goods_shop_price	String	return	商品单价
//    goods_market_price	String	return	商品原价
//    goods_product_packing	String	return	属性图片
//    packing_num Int 1或者0 当为1的时候 是 要填package_number
    private ProductAttrsData data;

    /**
     * packing_num 1 in the payload means package_number must be supplied.
     */
    public ProductAttrsData getData() {
        return data;
    }

    public void setData(ProductAttrsData data) {
        this.data = data;
    }
}
