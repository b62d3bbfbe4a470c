package com.evrotec.lovebuildingmaterials;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.evrotec.lovebuildingmaterials";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 202401261;
    public static final String VERSION_NAME = "2.3.1";
    // Fields from build type: release
    public static final boolean LOG_DEBUG = false;
    public static final String BASE_URL = "https://appapi.example/index.php/";
    public static final String BASE_VIDEO_URL = "https://video.example/api/";
}
