/*
 * Wraps a recalculated price: a double unit price and a string original price.
 */
package com.evrotec.lovebuildingmaterials.data;

public class UpdataLengthData extends BaseData {
    public PriceBean data;

    public class PriceBean {
        public double goods_price;//单价
        public String market_price;//原价
    }
}
