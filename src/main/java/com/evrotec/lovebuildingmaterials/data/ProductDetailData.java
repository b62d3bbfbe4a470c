/*
 * Wraps the product detail payload; because the class is Serializable, writing it also needs a
 * serializable ProductDetailInfo.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

public class ProductDetailData extends BaseData implements Serializable {

    public ProductDetailInfo data;

    public ProductDetailInfo getData() {
        return data;
    }

    public void setData(ProductDetailInfo data) {
        this.data = data;
    }
}
