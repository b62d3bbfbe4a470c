/*
 * Wraps a related-goods payload whose data holds link_goods, a list of ListGoodsBaseInfo entries.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.List;

public class ProductLinkGoodsData extends BaseData implements Serializable {


    public ProductLinkGoodsInfo data;

    public static class ProductLinkGoodsInfo implements Serializable {

        public List<ListGoodsBaseInfo> link_goods;
    }
}
