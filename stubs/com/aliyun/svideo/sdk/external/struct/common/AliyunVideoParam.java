// Stand-in for the Aliyun short-video SDK (a renderer): the output settings the editor hands to the publish screen.
package com.aliyun.svideo.sdk.external.struct.common;

import java.io.Serializable;

public class AliyunVideoParam implements Serializable {
    private static final long serialVersionUID = 1L;
}
