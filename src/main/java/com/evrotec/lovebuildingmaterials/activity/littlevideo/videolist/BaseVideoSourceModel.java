package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

import com.aliyun.player.source.UrlSource;

/**
 * A video of the list. Subclasses give the cover, type, id and STS source; the first frame shown
 * before playback is the cover.
 */
public abstract class BaseVideoSourceModel implements IVideoSourceModel {

    /**
     * 视频封面网络地址
     */
    public abstract String getcoverUrl();

    @Override
    public String getFirstFrame() {
        return getcoverUrl();
    }

    /**
     * A model without a URL source has none; subclasses of type TYPE_URL override this.
     */
    @Override
    public UrlSource getUrlSource() {
        return null;
    }
}
