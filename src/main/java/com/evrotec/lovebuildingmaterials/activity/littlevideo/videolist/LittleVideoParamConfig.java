package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

/**
 * Folders of the little-video feature.
 */
public class LittleVideoParamConfig {
    /**
     * 视频下载目录，位于 Constants.SDCardConstants.getDir() 之下
     */
    public static final String DIR_DOWNLOAD = "download";
}
