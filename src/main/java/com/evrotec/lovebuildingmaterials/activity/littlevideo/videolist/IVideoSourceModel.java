/*
 * Describes one playable list video: its cover, source kind and unique id, plus a URL source and a
 * VidSts source for the Aliyun player.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;

public interface IVideoSourceModel {
    /**
     * 视频封面连接
     */
    String getFirstFrame();

    /**
     * 视频 类型
     */
    VideoSourceType getSourceType();

    /**
     * 视频唯一标识
     */
    String getUUID();

    /**
     * 视频地址播放源
     */
    UrlSource getUrlSource();

    VidSts getVidStsSource();
}
