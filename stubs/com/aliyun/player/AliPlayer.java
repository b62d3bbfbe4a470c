// Stand-in for the Aliyun player SDK (a renderer): a player of one source; see AliPlayerFactory.
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidSts;

public interface AliPlayer extends IPlayer {
    void setDataSource(VidSts source);

    void setDataSource(UrlSource source);
}
