/*
 * Constant keys for values kept in SharedPreferences, together with a few fixed settings such as
 * the banner interval, map category filters and an APK download address; SP_BASE_CONFIG is read by
 * SharedPreferencesUtil.getConfige as a JSON string.
 */
package com.evrotec.lovebuildingmaterials.utils;

/**
 * 说明: 常用配置
 */
public interface KeyConfig {
    /**
     * Unlike the other keys, this key's stored string differs from its constant name.
     */
    String SP_ISNAVIGATOR = "isNavigator";// 是否是第一次使用程序(首页)
    String SP_REGISTE = "SP_REGISTE";// 注册信息
    String SP_UUID = "SP_UUID";
    String SP_SESSKEY = "SP_SESSKEY";// 用户身份识别码
    String SP_USERNAME = "SP_USERNAME";// 登录账号
    String SP_USER_INFO = "SP_USER_INFO";// 用户信息

    String SP_VIDEO_STS_DATA = "SP_VIDEO_STS_DATA";// 视频获取的凭证信息
    String SP_HOME_DATA = "SP_HOME_DATA";// 首页信息

    String SP_VIDEO_LAST_ALLPLAY_ID = "SP_VIDEO_LAST_ALLPLAY_ID";// 用户最后一条服务通知的最后一条消息ID
    String SP_VIDEO_LAST_MSG_TIME = "SP_VIDEO_LAST_MSG_TIME";// 用户最后一条服务通知的最后一条时间
    String SP_VIDEO_REPORT_DATA = "SP_VIDEO_REPORT_DATA";// 被举报的数据
    String SP_VIDEO_COMMENT_IDS = "SP_VIDEO_COMMENT_IDS";// 视频评论的条ID
    String SP_BASE_CONFIG = "SP_BASE_CONFIG";// 基础配置信息

    String SP_MSG_SYS = "SP_MSG_SYS";// 系统消息
    String SP_MSG_ACT = "SP_MSG_ACT";// 活动消息
    String SP_MSG_TRAN = "SP_MSG_TRAN";// 交易消息
    String SP_UNPAY_NUM = "SP_UNPAY_NUM";// 未支付订单
    String SP_LOCATION = "SP_LOCATION";// 用户定位的位置信息
    String SP_XYB_BASE_DATA = "SP_XYB_BASE_DATA";// 信用闭基本信息
    String SP_XYB_APPLY_DATA = "SP_XYB_APPLY_DATA";// 信用闭额度信息
    String SP_XYB_AUTH_DATA = "SP_XYB_AUTH_DATA";// 信用闭认证信息

    int banner_time = 5000;// 轮播图时间

    /**
     * Category names separated by "|"; mapNearConfig has the same entries except the last one.
     */
    String mapSearchPoiConfig = "公司企业|购物服务|生活服务|体育休闲服务|住宿服务|商务住宅|政府机构及社会团体|地名地址信息";
    String mapNearConfig = "公司企业|购物服务|生活服务|体育休闲服务|住宿服务|商务住宅|政府机构及社会团体";

    String ximuAPKPath = "http://apk.partner.example/apk/prod/app-release.apk";// APK下载路径
}
