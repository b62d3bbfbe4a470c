package com.evrotec.lovebuildingmaterials.activity.littlevideo.sts;

/**
 * One set of Aliyun STS credentials. The no-argument form holds no credentials.
 */
public class StsTokenInfo {
    private String accessKeySecret;
    private String securityToken;
    private String expiration;
    private String accessKeyId;

    public StsTokenInfo() {
    }

    public StsTokenInfo(String accessKeySecret, String securityToken, String expiration, String accessKeyId) {
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration = expiration;
        this.accessKeyId = accessKeyId;
    }
}
