// Stand-in for the Aliyun player SDK (a renderer; its VOD service is an outside server): one stream of a video.
package com.aliyun.player.nativeclass;

public class TrackInfo {
    private final int index;
    private final String vodDefinition;

    public TrackInfo(int index, String vodDefinition) {
        this.index = index;
        this.vodDefinition = vodDefinition;
    }

    public int getIndex() {
        return index;
    }

    public String getVodDefinition() {
        return vodDefinition;
    }
}
