/*
 * Binds a flat list of comment rows to three layouts: a top-level comment with avatar, nickname,
 * time, text and like button; a reply line; and a show-more footer. The constructor maps each type
 * constant to its layout, and convert picks the binding branch from the row's getItemType, so each
 * bean must report one of the three constants. Clicks on the like button and the show-more text
 * are only registered here, and the host handles them through the adapter's child click listener.
 */
package com.evrotec.lovebuildingmaterials.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoCommentBean;
import com.evrotec.lovebuildingmaterials.utils.ImageLoaderUtil;

import java.util.List;

public class VideoCommentAdapter extends BaseMultiItemQuickAdapter<VideoCommentBean, BaseViewHolder> {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    private Context context;
    private List<VideoCommentBean> itemList;

    public VideoCommentAdapter(Context context, List<VideoCommentBean> itemList) {
        super(itemList);
        addItemType(TYPE_ONE, R.layout.item_comment_one);
        addItemType(TYPE_TWO, R.layout.item_comment_two);
        addItemType(TYPE_THREE, R.layout.item_comment_showmore);
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    protected void convert(BaseViewHolder holder, VideoCommentBean item) {
        switch (item.getItemType()) {
            case TYPE_ONE: //评论内容
                ImageLoaderUtil.showCircleImg(context, item.getComment_user_avatar(), (ImageView) holder.getView(R.id.iv_avatar));
                // A like count above zero shows as the number, so 5 gives "5", while zero or less
                // shows 赞; the checked state follows getHasZan.
                holder.setText(R.id.tv_nick_name, item.getComment_nick_name())
                        .setText(R.id.tv_time, item.getTime())
                        .setText(R.id.tv_content, item.getContent())
                        .setText(R.id.btn_zan, (item.getFav_num() > 0) ? item.getFav_num() + "" : "赞")
                        .setChecked(R.id.btn_zan, item.getHasZan())
                        .addOnClickListener(R.id.btn_zan);
                break;
            case TYPE_TWO: //回复内容
                // Builds "name：text" and inserts " 回复 quoted" when a quoted nickname is present,
                // so A, B and hi give "A 回复 B：hi", and an empty quote gives "A：hi"; the quoted
                // name must not be null.
                StringBuffer buffer = new StringBuffer();
                buffer.append(item.getReply_user_nick_name());
                if (!item.getQuote_reply_user_nick_name().isEmpty()) {
                    buffer.append(" 回复 ").append(item.getQuote_reply_user_nick_name());
                }
                buffer.append("：").append(item.getReply_content());
                holder.setText(R.id.tv_content, buffer.toString());
                break;
            case TYPE_THREE: //展开评论
                // The footer view stays in the layout but is hidden when replyPage is zero or
                // less.
                boolean isVisible = item.getReplyPage() > 0;
                holder.setVisible(R.id.tv_showmore, isVisible)
                        .addOnClickListener(R.id.tv_showmore);

                break;
        }
    }
}
