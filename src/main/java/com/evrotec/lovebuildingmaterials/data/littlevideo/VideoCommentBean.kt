/*
 * Models one row in a video's comment list, either a top-level comment or a reply. Local UI state
 * (replyPage, hasZan) is kept alongside the server fields. item_type feeds getItemType so a
 * multi-type list adapter can pick a layout for each row. Parcelable is implemented by hand:
 * writeToParcel and the Parcel constructor must keep the same field order and types, and the class
 * is open, so subclasses inherit this format.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import android.os.Parcel
import android.os.Parcelable

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 视频列表页和详情页的评论bean
 */
open class VideoCommentBean() : MultiItemEntity, Parcelable {

    //评论列表的评论页数
    var replyPage = 1

    //评论是否点赞
    var hasZan = false

    /**
     * Defaults to 1 and is returned as-is by getItemType; it is also parcelled, so the row type
     * survives a round trip.
     */
    var item_type = 1

    //作者昵称
    var comment_nick_name: String = ""

    //作者头像
    var comment_user_avatar: String = ""

    //作者id
    var comment_user_id: String = ""

    //评论内容
    var content: String = ""

    //评论点赞数量
    var fav_num: Int = 0

    //评论的回复数量
    var repey_num: Int = 0

    //视频id
    var topic_id: String = ""

    //评论时间（格式化时间）
    var add_time: String = ""

    //评论id
    var comment_id: String = ""

    //引用回复id
    var quote_reply_id: String = ""

    //引用用户回复id
    var quote_reply_user_id: String = ""

    //引用回复用户昵称
    var quote_reply_user_nick_name: String = ""

    //回复内容
    var reply_content: String = ""

    //回复id
    var reply_id: String = ""

    //回复作者id
    var reply_user_id: String = ""

    //回复作者昵称
    var reply_user_nick_name: String = ""

    //评论时间(毫秒)
    var time: String = ""

    override fun getItemType(): Int {
        return item_type
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; hasZan comes back from a
     * single byte, where any nonzero value means true.
     */
    constructor(parcel: Parcel) : this() {
        replyPage = parcel.readInt()
        hasZan = parcel.readByte() != 0.toByte()
        item_type = parcel.readInt()
        comment_nick_name = parcel.readString().toString()
        comment_user_avatar = parcel.readString().toString()
        comment_user_id = parcel.readString().toString()
        content = parcel.readString().toString()
        fav_num = parcel.readInt()
        repey_num = parcel.readInt()
        topic_id = parcel.readString().toString()
        add_time = parcel.readString().toString()
        comment_id = parcel.readString().toString()
        quote_reply_id = parcel.readString().toString()
        quote_reply_user_id = parcel.readString().toString()
        quote_reply_user_nick_name = parcel.readString().toString()
        reply_content = parcel.readString().toString()
        reply_id = parcel.readString().toString()
        reply_user_id = parcel.readString().toString()
        reply_user_nick_name = parcel.readString().toString()
        time = parcel.readString().toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(replyPage)
        // Stored as byte 1 or 0, matching the != 0 test in the Parcel constructor.
        parcel.writeByte(if (hasZan) 1 else 0)
        parcel.writeInt(item_type)
        parcel.writeString(comment_nick_name)
        parcel.writeString(comment_user_avatar)
        parcel.writeString(comment_user_id)
        parcel.writeString(content)
        parcel.writeInt(fav_num)
        parcel.writeInt(repey_num)
        parcel.writeString(topic_id)
        parcel.writeString(add_time)
        parcel.writeString(comment_id)
        parcel.writeString(quote_reply_id)
        parcel.writeString(quote_reply_user_id)
        parcel.writeString(quote_reply_user_nick_name)
        parcel.writeString(reply_content)
        parcel.writeString(reply_id)
        parcel.writeString(reply_user_id)
        parcel.writeString(reply_user_nick_name)
        parcel.writeString(time)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android can find the creator it needs; createFromParcel always returns a
     * plain VideoCommentBean.
     */
    companion object CREATOR : Parcelable.Creator<VideoCommentBean> {
        override fun createFromParcel(parcel: Parcel): VideoCommentBean {
            return VideoCommentBean(parcel)
        }

        override fun newArray(size: Int): Array<VideoCommentBean?> {
            return arrayOfNulls(size)
        }
    }
}
