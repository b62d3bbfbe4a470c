package com.evrotec.lovebuildingmaterials.data;

import java.util.List;

/**
 * A region of the province / city / district tree (user/getRegionList); child holds the next
 * level. status marks the entry picked in the area picker (set by the app, not the server).
 */
public class RegionData {
    private String region_name;
    private String adcode;
    private List<RegionData> child;
    private boolean status;

    public String getRegion_name() {
        return region_name;
    }

    public String getAdcode() {
        return adcode;
    }

    public List<RegionData> getChild() {
        return child;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
