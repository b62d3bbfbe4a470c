/*
 * Section-list item for goods options: content rows wrap a GoodsOption and start unchecked and
 * enabled, while header rows carry a label and headerId.
 */
package com.evrotec.lovebuildingmaterials.data;

import com.chad.library.adapter.base.entity.SectionEntity;

public class AttrEntity extends SectionEntity<GoodsOption> {

    public boolean isCheck ;
    public boolean isEnable;
    public String headerId;

    public AttrEntity(GoodsOption goodsOption) {
        super(goodsOption);
        isCheck = false;
        isEnable = true;
    }

    /**
     * Header rows leave isCheck and isEnable at their false defaults.
     */
    public AttrEntity(boolean isHeader, String header, String headerId) {
        super(isHeader, header);
        this.headerId = headerId;
    }
}
