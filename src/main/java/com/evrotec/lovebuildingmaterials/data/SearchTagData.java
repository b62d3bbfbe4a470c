/*
 * Holds one SearchTagDetailData in a private data field, exposed by a plain getter and setter.
 */
package com.evrotec.lovebuildingmaterials.data;

public class SearchTagData extends BaseData {


    private SearchTagDetailData data;

    public SearchTagDetailData getData() {
        return data;
    }

    public void setData(SearchTagDetailData data) {
        this.data = data;
    }
}
