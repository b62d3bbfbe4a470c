/*
 * Holds the RegionData entries in region_list; the getter hands back the stored list itself, so
 * changes to it change this object.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.util.ArrayList;

public class RegionDetailData {

    private ArrayList<RegionData> region_list;

    public ArrayList<RegionData> getRegion_list() {
        return region_list;
    }

    public void setRegion_list(ArrayList<RegionData> region_list) {
        this.region_list = region_list;
    }
}
