package com.evrotec.lovebuildingmaterials.data.littlevideo

/**
 * 评论信息
 *
 * @param total 视频评论总数量
 * @param commentList 第一条评论列表
 * @param commentReplyList 评论列表
 */
data class VideoCommentInfo(
    var total: Int,
    var commentList: ArrayList<VideoCommentBean>,
    var commentReplyList: ArrayList<VideoCommentBean>
)
