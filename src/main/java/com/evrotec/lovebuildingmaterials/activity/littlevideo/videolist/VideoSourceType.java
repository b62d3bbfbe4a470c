package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

/**
 * Which play source of an IVideoSourceModel the player uses.
 */
public enum VideoSourceType {
    /**
     * 地址播放源 getUrlSource()
     */
    TYPE_URL,
    /**
     * STS播放源 getVidStsSource()
     */
    TYPE_STS
}
