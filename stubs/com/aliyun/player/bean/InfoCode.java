// Stand-in for the Aliyun player SDK (a renderer): the kinds of progress news a player gives.
package com.aliyun.player.bean;

public enum InfoCode {
    CurrentPosition, BufferedPosition
}
