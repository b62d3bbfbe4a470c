// Stand-in for the Aliyun short-video editor SDK (a renderer): the answer of a compose.
package com.aliyun.qupai.editor;

public interface AliyunIComposeCallBack {
    void onComposeError(int errorCode);

    void onComposeProgress(int progress);

    void onComposeCompleted();
}
