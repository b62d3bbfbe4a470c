package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

/**
 * goods/goodsSearchTag data: the hot search words.
 */
public class SearchTagDetailData {
    private List<String> search_tag;

    public List<String> getSearch_tag() {
        return search_tag;
    }
}
