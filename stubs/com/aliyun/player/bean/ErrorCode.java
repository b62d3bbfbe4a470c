// Stand-in for the Aliyun player SDK (a renderer; its VOD service is an outside server): the kinds of error.
package com.aliyun.player.bean;

public enum ErrorCode {
    /** The VOD server could not be reached or answered nothing usable. */
    ERROR_SERVER_POP_UNKNOWN,
    /** The STS credentials have run out. */
    ERROR_SERVER_POP_TOKEN_EXPIRED,
    /** The player was asked to prepare without a source. */
    ERROR_DATASOURCE_EMPTYURL
}
