package com.evrotec.lovebuildingmaterials.data;

/**
 * Latest Android version: its code, the APK download url and the notes ("|" separates lines).
 */
public class VersionInfo {
    private int version_code;
    private String download_url;
    private String version_info;

    public int getVersion_code() {
        return version_code;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getVersion_info() {
        return version_info;
    }
}
