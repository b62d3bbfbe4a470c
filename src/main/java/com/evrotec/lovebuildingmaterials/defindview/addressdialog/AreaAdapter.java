/*
 * Fills each row of a region list with the region name, colored by the item's status flag.
 */
package com.evrotec.lovebuildingmaterials.defindview.addressdialog;

import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.RegionData;

import java.util.List;

public class AreaAdapter extends BaseQuickAdapter<RegionData,BaseViewHolder> {

    public AreaAdapter(int layoutResId, List<RegionData> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, RegionData item) {
        helper.setText(R.id.textview,item.getRegion_name());
        // Red #e53f42 when isStatus() is true, otherwise dark grey #333333, so the flagged region
        // stands out.
        helper.setTextColor(R.id.textview,Color.parseColor(item.isStatus()?"#e53f42":"#333333"));
    }
}
