package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class ProductCollectListDetailData {
    /*
    * collect_list	array	收藏列表
                collect_count	int	收藏数量*/
    public ArrayList<BaseGoodsListInfo> collect_list;
    /**
     * collect_count is stored as sent, not computed from collect_list.
     */
    public int collect_count;
}
