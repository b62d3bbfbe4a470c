/*
 * Binds short-video items to full-screen list cells showing author info, follow, contact and vip
 * badges, like and comment counts, a title led by clickable hashtags, and a card for the first
 * linked goods item. `list` and `context` come from BaseVideoListAdapter, and MyHolder hands the
 * cover, container and play icon views back to that base class through its getters. Every
 * clickable view forwards to one OnItemBtnClick with the view and the bound position, so the
 * listener tells actions apart by the view. Holders are marked non-recyclable and each position
 * has its own view type.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

import android.content.Context;
import android.text.Html;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.cardview.widget.CardView;

import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.base.BaseApplication;
import com.evrotec.lovebuildingmaterials.data.BaseGoodsListInfo;
import com.evrotec.lovebuildingmaterials.data.littlevideo.Tag;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean;
import com.evrotec.lovebuildingmaterials.utils.BaseUtil;
import com.evrotec.lovebuildingmaterials.utils.StringUtils;
import com.evrotec.lovebuildingmaterials.utils.UIUtils;
import com.evrotec.lovebuildingmaterials.utils.strutil.MyLinkMovementMethod;
import com.evrotec.lovebuildingmaterials.utils.strutil.OnGlobalLayoutListenerByEllipsize;
import com.evrotec.lovebuildingmaterials.utils.strutil.SpannableStringUtils;

public class LittleVideoListAdapter extends BaseVideoListAdapter<LittleVideoListAdapter.MyHolder, BaseVideoSourceModel> {

    public static final String TAG = LittleVideoListAdapter.class.getSimpleName();

    /**
     * May be null; every handler checks it at click time, so a listener set after binding still
     * receives clicks.
     */
    private OnItemBtnClick mItemBtnClick;

    public LittleVideoListAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without attaching, since RecyclerView adds the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_pager, parent, false);
        return new MyHolder(itemView);
    }


    /**
     * Shows only the first goods entry but counts them all: with three goods, the total label
     * reads the count 3 in parentheses. Returns early when the holder or its goods card is
     * missing.
     */
    public void setGoodsInfo(final int position, final MyHolder holder) {
        if (holder == null || holder.goods_view == null) return;

        VideoBean videoBean = list.get(position);
        if (videoBean.getVideo_goods() != null
                && videoBean.getVideo_goods().size() > 0) {
            holder.goods_view.setVisibility(View.VISIBLE);
            BaseGoodsListInfo info = videoBean.getVideo_goods().get(0);
            holder.tv_goods_total.setText(String.format("查看\n全部商品\n（%s）", videoBean.getVideo_goods().size()));
            holder.tv_goods_title.setText(info.goods_name);

            new ImageLoaderImpl().loadImage(context, info.goods_thumb,
                    new ImageLoaderOptions.Builder().build()).into(holder.iv_goods_img);

            // The price is shown only when enable_sale is 1, and then only to a logged-in user;
            // otherwise the price text is cleared.
            if (info.enable_sale == 1) {
                holder.tv_goods_price.setText(BaseUtil.isLogin() ?
                        Html.fromHtml(info.getGoodsPriceStr()) : "价格登录后可见");
            } else
                holder.tv_goods_price.setText("");

        } else {
            // INVISIBLE keeps the card's layout space, so the rest of the cell does not shift when
            // there are no goods.
            holder.goods_view.setVisibility(View.INVISIBLE);
        }
        // Runs in both branches, so the cart count is refreshed even for videos without goods.
        updateShopNum(holder);
    }

    /**
     * Reads the shared static cart count, so it can be called on a bound holder to refresh that
     * number without rebinding the cell.
     */
    public void updateShopNum(MyHolder holder) {
        holder.tv_cart_num.setText(BaseApplication.shopcarCount + "");
    }

    @Override
    public void onBindViewHolder(final MyHolder holder, final int position) {
        // The base class binds first, then this method fills in the item-specific views.
        super.onBindViewHolder(holder, position);
        // The holder is not returned to the pool, so each bound item keeps its own views and
        // listeners.
        holder.setIsRecyclable(false);
        VideoBean videoBean = list.get(position);
        new ImageLoaderImpl().loadImage(context, videoBean.getUser_avatar(),
                new ImageLoaderOptions.Builder()
                        .placeholder(R.mipmap.video_user_icon)
                        .circle()
                        .build()).into(holder.iv_user_icon);
        holder.tv_user_nick_name.setText(StringUtils.checkStr(videoBean.getUser_nick_name(), ""));
        // The follow button is shown for every status except 1.
        holder.iv_follow.setVisibility(videoBean.getFollow_status() != 1 ? View.VISIBLE : View.GONE);
        holder.iv_call.setVisibility(videoBean.getShow_contact() == 1 ? View.VISIBLE : View.GONE);
        holder.iv_user_vip.setVisibility(videoBean.is_user_vip() == 1 ? View.VISIBLE : View.INVISIBLE);
        setGoodsInfo(position, holder);
        holder.tv_share.setText("分享");
        // Counts appear as numbers only when positive; 0 shows the action label instead.
        holder.tv_zan.setText(videoBean.getFav_num() > 0 ? videoBean.getFav_num() + "" : "点赞");
        holder.tv_comment.setText(videoBean.getComment_num() > 0 ? videoBean.getComment_num() + "" : "评论");
        // Each tag becomes "#name# " in the accent color and is clickable: tags A and B with title
        // T give "#A# #B# T". A click passes the bare tag name, without the # marks, to
        // onTagClick.
        SpannableStringUtils.Builder builder = SpannableStringUtils.getBuilder("");
        for (final Tag tag : videoBean.getTag_list()) {
            builder.append("#" + tag.getTag_name() + "# ")
                    .setForegroundColor(UIUtils.getColor(R.color.color_ff206e))
                    .setClickSpan(new ClickableSpan() {
                        @Override
                        public void updateDrawState(@NonNull TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the color applied by the base span while removing the default
                            // link underline.
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(@NonNull View widget) {
                            if (mItemBtnClick != null) {
                                mItemBtnClick.onTagClick(tag.getTag_name());
                            }
                        }
                    });
        }
        builder.append(videoBean.getTitle());
        holder.tv_title.setText(builder.create());
        // A movement method is what lets the TextView pass taps to the ClickableSpans; without it
        // the tags would not respond.
        holder.tv_title.setMovementMethod(MyLinkMovementMethod.getInstance());
        holder.tv_title.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListenerByEllipsize(holder.tv_title, 2));
        // Each handler passes the position captured at this bind; onViewClick must tell share,
        // like, profile, goods and cart taps apart by the view it receives.
        holder.tv_share.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.tv_zan.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.tv_comment.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.iv_user_icon.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.tv_user_nick_name.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.iv_follow.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.iv_call.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.tv_totalnum.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.iv_goods_img.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.tv_goods_title.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.tv_goods_price.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        holder.iv_shopcart.setOnClickListener(view -> {
            if (mItemBtnClick != null) mItemBtnClick.onViewClick(view, position);
        });
        // Returning true consumes every touch, so the user cannot drag the bar; it only reflects
        // progress set in code.
        holder.video_seekbar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * The id equals the adapter position.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A distinct view type per position means a holder created for one position is never offered
     * to bind a different position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void setItemBtnClick(OnItemBtnClick itemBtnClick) {
        mItemBtnClick = itemBtnClick;
    }

    /**
     * Callbacks for the cell's actions; onViewClick carries the clicked view and the item
     * position, and onTagClick carries the tag name.
     */
    public interface OnItemBtnClick {
        void onViewClick(View view, int position);

        void onSeekBarChange(int percent, int position);

        void onTagClick(String tag);
    }

    public final class MyHolder extends BaseHolder {

        private ImageView thumb;
        private FrameLayout playerView;
        private ViewGroup mRootView;
        private ImageView mPlayIconImageView;
        public TextView tv_title;
        private ImageView iv_user_icon;
        public ImageView iv_follow;
        public TextView tv_user_nick_name;
        public CheckedTextView tv_zan;
        public TextView tv_comment;
        public TextView tv_share;
        public ImageView iv_call;
        public ImageView iv_user_vip;
        public AppCompatSeekBar video_seekbar;
        public CardView goods_view;
        public TextView tv_totalnum;
        public RelativeLayout rlt_goods;
        public ImageView iv_goods_img;
        public TextView tv_goods_title;
        public TextView tv_goods_total;
        public TextView tv_goods_price;
        public ImageView iv_shopcart;
        public TextView tv_cart_num;

        /**
         * Looks up every child view once; a view missing from the layout leaves its field null,
         * which setGoodsInfo guards for the goods card.
         */
        MyHolder(View itemView) {
            super(itemView);
            Log.d(TAG, "new PlayerManager");
            thumb = itemView.findViewById(R.id.img_thumb);
            playerView = itemView.findViewById(R.id.player_view);
            mRootView = itemView.findViewById(R.id.root_view);
            mPlayIconImageView = itemView.findViewById(R.id.iv_play_icon);
            tv_title = itemView.findViewById(R.id.tv_title);
            iv_user_icon = itemView.findViewById(R.id.iv_user_icon);
            iv_follow = itemView.findViewById(R.id.iv_follow);
            tv_user_nick_name = itemView.findViewById(R.id.tv_user_nick_name);
            tv_zan = itemView.findViewById(R.id.tv_zan);
            tv_comment = itemView.findViewById(R.id.tv_comment);
            tv_share = itemView.findViewById(R.id.tv_share);
            iv_call = itemView.findViewById(R.id.iv_call);
            iv_user_vip = itemView.findViewById(R.id.iv_user_vip);
            video_seekbar = itemView.findViewById(R.id.video_seekbar);
            goods_view = itemView.findViewById(R.id.goods_view);
            tv_totalnum = itemView.findViewById(R.id.tv_totalnum);
            rlt_goods = itemView.findViewById(R.id.rlt_goods);

            iv_goods_img = itemView.findViewById(R.id.iv_goods_img);
            tv_goods_title = itemView.findViewById(R.id.tv_goods_title);
            // Uses the same id as tv_totalnum, so both fields refer to one view: the total text
            // set in setGoodsInfo and the tv_totalnum click handler act on it.
            tv_goods_total = itemView.findViewById(R.id.tv_totalnum);
            tv_goods_price = itemView.findViewById(R.id.tv_goods_price);
            iv_shopcart = itemView.findViewById(R.id.iv_shopcart);
            tv_cart_num = itemView.findViewById(R.id.tv_cart_num);
        }

        /**
         * These getters let the base adapter reach the cover image, the container and the play
         * icon without knowing this layout.
         */
        @Override
        public ImageView getCoverView() {
            return thumb;
        }

        @Override
        public ViewGroup getContainerView() {
            return mRootView;
        }

        @Override
        public ImageView getPlayIcon() {
            return mPlayIconImageView;
        }
    }
}
