// Stand-in for the Aliyun VOD upload SDK (an outside server): the answer to a finished upload.
package com.alibaba.sdk.android.vod.upload.model;

public class VodUploadResult {
}
