/*
 * Shared constants for the short-video screens: integer codes passed as the request code to
 * HttpResults.getData and read back as Message.what in a screen's handler, plus string values for
 * tab types and other keys. A handler such as the one in VideoCommentMsgActivity tells results
 * apart by these codes alone, so each code must stay distinct from every other code that can reach
 * the same handler.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo

object ContanceVideo {
    /**
     * The codes here run from 80003 to 80036 with no repeats, and they sit above the image-upload
     * codes 80001 and 80002 further down, so a new code must avoid the whole 80001–80036 range.
     */
    const val VIDEO_UPLOAD_AUTH=80003
    const val VIDEO_UPLOAD_AUTH_LISTENER=80004
    const val VIDEO_HOME_LIST=80005
    const val VIDEO_TAG_LIST=80006
    const val VIDEO_UPLAOD_SUCCESS=80007
    const val VIDEO_STS_DATA=80008
    const val VIDEO_GET_TOPIC_INFO=80009
    const val VIDEO_GET_DO_ZAN=80010
    const val VIDEO_GET_USER_DATA=80011
    const val VIDEO_ADD_USER_FOLLOW=80012
    const val VIDEO_FOLLOW_LIST=80013
    const val VIDEO_REPORT_LIST=80014
    const val VIDEO_DO_REPORT=80015
    const val VIDEO_GET_PHONE=80016
    const val VIDEO_USER_COMPLETE=80017
    const val VIDEO_UPLOAD_ICON=80018
    const val VIDEO_GET_PHONE_CODE=80019
    const val VIDEO_UPDATE_SAVE_INFO=80020
    const val VIDEO_COMMENT_LIST=80021
    const val VIDEO_REPLY_LIST=80022
    const val VIDEO_ADD_COMMENT=80023
    const val VIDEO_ADD_REPLY=80024
    const val VIDEO_COMMENT_ZAN=80025
    const val VIDEO_SEARCH_LIST=80026
    const val VIDEO_MSG_LIST=80027
    const val VIDEO_MSG_DETAIL=80028
    const val VIDEO_UNREADNUM=80029
    const val VIDEO_ALLPLAY_TIMES=80030
    const val VIDEO_SHARE_TIMES=80031
    const val VIDEO_DELETE=80032
    const val VIDEO_GOODS_LIST=80033
    const val VIDEO_SHOW_GOODS_LIST=80034
    const val VIDEO_FOLLOW_VIDEO_LIST=80035
    /** A later page of any of the paged video lists, which each take their own code for page 1. */
    const val VIDEO_LIST_MORE=80036
    /**
     * Tab type strings. VideoCommentMsgActivity passes VIDEO_TYPE_RECOMMEND as the tabType extra
     * when it opens VideoPlayListActivity.
     */
    const val VIDEO_TYPE_RECOMMENDVIP="recommendVIP"

    const val VIDEO_TYPE_RECOMMEND="recommend"
    const val VIDEO_TYPE_FOLLOW="follow"
    const val VIDEO_TYPE_REGION="region"
    const val VIDEO_TYPE_USERFAV="userFav"
    const val VIDEO_TYPE_USERTOPIC="userTopic"


    /**
     * The image-upload codes take the two values just below the video range.
     */
    const val IMAGE_UPLOAD_AUTH=80001
    const val IMAGE_UPLOAD_AUTH_LISTENER=80002

    const val VIDEO_FOLLOW_NUM="followNum"

    const val VIDEO_COMPLETE_OK="video_complete_ok"
    const val VIDEO_DELETE_VIDEO="video_delete_video"
    const val VIDEO_MAP_SELECT_OK="video_map_select_ok"
    const val VIDEO_TAG_SELECT_OK="video_tag_select_ok"
    const val VIDEO_LOCATION_OK="video_location_ok"
    const val VIDEO_UNREAD_MSG="video_unread_msg"
    const val VIDEO_USER_EDITE_OK="video_user_edite_ok"

}
