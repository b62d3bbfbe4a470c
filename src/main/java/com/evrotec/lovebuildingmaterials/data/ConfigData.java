/*
 * Configuration response: data.config carries map POI type strings, a dealers URL, a banner
 * interval and a download URL; only ConfigInfo is Serializable.
 */
package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

public class ConfigData extends BaseData {
    public ConfigBean data;


    public static class ConfigBean {
        public ConfigInfo config;
    }

    public static class ConfigInfo implements Serializable {
        public String amap_near_poi_type;
        public String amap_search_poi_type;
        public String dealers_url;
        public int banner_interval_time;
        public String ximu_apk_down_load_url;

    }
}
