package com.evrotec.lovebuildingmaterials.data;

/**
 * index/android_version response; data holds the latest Android version.
 */
public class VersionData extends BaseData {
    private VersionInfo data;

    public VersionInfo getData() {
        return data;
    }
}
