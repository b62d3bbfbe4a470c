/*
 * Holds one short-video entry for the list player. It combines display fields (title, author,
 * counters, tags, goods) with what the player needs to play the video. The player reaches the
 * video through the overridden BaseVideoSourceModel methods: getSourceType reports STS, getUUID
 * and getcoverUrl read video_info, and getVidStsSource builds a VidSts from credentials kept in
 * shared preferences. Parcelable is implemented by hand, so writeToParcel and the Parcel
 * constructor must list the fields in the same order and with the same types.
 */
package com.evrotec.lovebuildingmaterials.data.littlevideo

import android.os.Parcel
import android.os.Parcelable

import com.aliyun.player.source.VidSts
import com.google.gson.Gson
import com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist.BaseVideoSourceModel
import com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist.VideoSourceType
import com.evrotec.lovebuildingmaterials.base.BaseApplication
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo
import com.evrotec.lovebuildingmaterials.utils.SharedPreferencesUtil

class VideoBean() : BaseVideoSourceModel(),Parcelable {
    /*
    * 视频标题
    */
    var title: String = ""

    /*
    * 视频创建时间
    */
    var add_time: String = ""

    /**
     * Starts at -1 rather than 0 like the other int fields, and sits between fav_num and view_num
     * in the parcel order.
     */
    var fav_status: Int = -1

    /*
    * 视频标签列表
    */
    var tag_list: List<Tag> = arrayListOf()

    var topic_id: String = ""

    /*
    * 视频作者头像
    */
    var user_avatar: String = ""

    /*
    * 视频作者id
    */
    var user_id: String = ""

    /*
    * 商品类型：type:1 用户曝光；type:2 商品推广
    */
    var type: Int = 1

    /*
   * 视频作者昵称
   */
    var user_nick_name: String = ""

    /*
    * 视频分享链接
    */
    var share_url: String = ""

    /*
    * 该坐标距离接口传来的坐标的距离
    */
    var distance: String = ""

    var follow_status: Int = 0

    /*
        * 分享数量
        */
    var share_num: Int = 0

    var show_contact: Int = 0

    /*
        * 评论数量
        */
    var comment_num: Int = 0

    /*
        * 点赞数量
        */
    var fav_num: Int = 0

    var view_num: Int = 0

    /*
        * 判断该用户是否是vip
        */
    var is_user_vip: Int = 0

    /*
      * 商品列表
      */
    var video_goods: ArrayList<BaseGoodsListInfo>? = null

    /*
      * 视频信息
      */
    var video_info: VideoInfo? = null


    override fun getSourceType(): VideoSourceType {
        return VideoSourceType.TYPE_STS
    }

    /**
     * Returns the video id as text; when video_info is null the safe call gives null and
     * toString() turns it into the text "null", whereas getcoverUrl falls back to an empty string.
     */
    override fun getUUID(): String {
        return video_info?.ali_video_id.toString()
    }

    /*
    * 视频封面网络地址
    */
    override fun getcoverUrl(): String {
        return video_info?.cover_img ?: ""
    }

    /**
     * Reads the STS credential JSON from shared preferences on every call, so it must already be
     * stored under SP_VIDEO_STS_DATA before playback. If Gson yields no Credentials object, the
     * key, secret and token stay unset and only vid and title are filled.
     */
    override fun getVidStsSource(): VidSts {
        var sts = VidSts()
        var stsInfo = SharedPreferencesUtil.getData(
            BaseApplication.mContext,
            "SP_VIDEO_STS_DATA",
            ""
        ).toString()
        var bean = Gson().fromJson<Credentials>(stsInfo, Credentials::class.java)

        if (bean != null) {
            sts.accessKeyId = bean.AccessKeyId
            sts.accessKeySecret = bean.AccessKeySecret
            sts.securityToken = bean.SecurityToken
            sts.region = "cn-shanghai"
        }

        sts.vid = video_info?.ali_video_id
        sts.title = title
        return sts
    }

    /**
     * This field order is the wire format: the Parcel constructor reads the same sequence, so a
     * new field must go in at the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(add_time)
        parcel.writeInt(follow_status)
        parcel.writeInt(share_num)
        parcel.writeInt(show_contact)
        parcel.writeInt(comment_num)
        parcel.writeInt(fav_num)
        parcel.writeInt(fav_status)
        parcel.writeInt(view_num)
        parcel.writeTypedList(tag_list)
        parcel.writeString(topic_id)
        parcel.writeString(user_avatar)
        parcel.writeString(user_id)
        parcel.writeInt(is_user_vip)
        parcel.writeInt(type)
        parcel.writeString(user_nick_name)
        parcel.writeString(share_url)
        parcel.writeString(distance)
        parcel.writeParcelable(video_info, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    constructor(parcel: Parcel) : this() {
        title = parcel.readString().toString()
        add_time = parcel.readString().toString()
        follow_status = parcel.readInt()
        share_num = parcel.readInt()
        show_contact = parcel.readInt()
        comment_num = parcel.readInt()
        fav_num = parcel.readInt()
        fav_status = parcel.readInt()
        view_num = parcel.readInt()
        // writeToParcel always writes a list here because tag_list is non-null, so the !! holds
        // for parcels produced by this class.
        tag_list = parcel.createTypedArrayList(Tag.CREATOR)!!
        topic_id = parcel.readString().toString()
        user_avatar = parcel.readString().toString()
        user_id = parcel.readString().toString()
        is_user_vip = parcel.readInt()
        type = parcel.readInt()
        user_nick_name = parcel.readString().toString()
        share_url = parcel.readString().toString()
        distance = parcel.readString().toString()
        // Uses VideoInfo's class loader so the nested Parcelable can be resolved when
        // unparcelling.
        video_info = parcel.readParcelable(VideoInfo::class.java.classLoader)
    }

    /**
     * Named CREATOR so Android can find the static creator it needs when rebuilding a VideoBean
     * from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<VideoBean> {
        override fun createFromParcel(parcel: Parcel): VideoBean {
            return VideoBean(parcel)
        }

        override fun newArray(size: Int): Array<VideoBean?> {
            return arrayOfNulls(size)
        }
    }
}
