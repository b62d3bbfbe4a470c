package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean;

import java.util.List;

/**
 * 上下滑动切换的视频列表：每个视频占一页，下拉刷新，滑到最后一页加载更多，一个播放器播放当前页。
 */
public class AlivcVideoListView extends FrameLayout {

    private static final String TAG = AlivcVideoListView.class.getSimpleName();
    private AlivcSwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private PagerSnapHelper snapHelper;
    private LittleVideoListAdapter adapter;
    private AliPlayer aliPlayer;
    private SurfaceView surfaceView;
    /**
     * The page the player is in.
     */
    private LittleVideoListAdapter.MyHolder playingHolder;
    /**
     * 当前播放的位置
     */
    public int mCurrentPosition = 0;
    /**
     * A page to play as soon as it is laid out, or -1.
     */
    private int pendingPlayPosition = -1;
    private boolean isOnBackground = false;
    /**
     * Set by a tap on the page; a paused video stays paused until tapped again.
     */
    private boolean isPause = false;
    private boolean isPrepared = false;
    private boolean isLoadingMore = false;
    private OnRefreshDataListener onRefreshDataListener;
    private OnStartPlayListener onStartPlayListener;
    private OnTimeExpiredErrorListener timeExpiredErrorListener;

    public AlivcVideoListView(@NonNull Context context) {
        super(context);
        initPlayer();
        initListView();
    }

    private void initPlayer() {
        aliPlayer = AliPlayerFactory.createAliPlayer(getContext().getApplicationContext());
        aliPlayer.setOnPreparedListener(new IPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                isPrepared = true;
                if (!isOnBackground && !isPause) {
                    aliPlayer.start();
                }
            }
        });
        aliPlayer.setOnRenderingStartListener(new IPlayer.OnRenderingStartListener() {
            @Override
            public void onRenderingStart() {
                // The cover lies over the player's view until the first frame is drawn.
                if (playingHolder != null) {
                    playingHolder.getCoverView().setVisibility(GONE);
                }
            }
        });
        aliPlayer.setOnInfoListener(new IPlayer.OnInfoListener() {
            @Override
            public void onInfo(InfoBean infoBean) {
                long duration = aliPlayer.getDuration();
                // The seek bar shows the played share in percent, e.g. 3000 of 12000 ms gives 25.
                if (infoBean.getCode() == InfoCode.CurrentPosition && duration > 0 && playingHolder != null) {
                    playingHolder.video_seekbar.setProgress((int) (infoBean.getExtraValue() * 100 / duration));
                }
            }
        });
        aliPlayer.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                if (onStartPlayListener != null) {
                    onStartPlayListener.addPlayCompeteTimes(mCurrentPosition);
                }
                // 循环播放
                aliPlayer.seekTo(0);
                aliPlayer.start();
            }
        });
        aliPlayer.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Log.e(TAG, "onError " + errorInfo.getCode() + " " + errorInfo.getMsg());
                // New credentials are fetched by the listener; the page is then played again.
                if (errorInfo.getCode() == ErrorCode.ERROR_SERVER_POP_TOKEN_EXPIRED && timeExpiredErrorListener != null) {
                    timeExpiredErrorListener.onTimeExpiredError();
                }
            }
        });

        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder holder) {
                aliPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
                aliPlayer.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
                aliPlayer.setDisplay(null);
            }
        });
    }

    private void initListView() {
        recyclerView = new RecyclerView(getContext());
        layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Without change animations a changed page is bound again in the same holder.
        recyclerView.setItemAnimator(null);
        snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                View snapView = snapHelper.findSnapView(layoutManager);
                if (snapView == null) {
                    return;
                }
                int position = layoutManager.getPosition(snapView);
                if (position != mCurrentPosition) {
                    startPlay(position);
                }
                // Each swipe that ends on the last page asks for the next one, until one arrives.
                if (position == adapter.getItemCount() - 1 && !isLoadingMore && onRefreshDataListener != null) {
                    isLoadingMore = true;
                    onRefreshDataListener.onLoadMore();
                }
            }
        });
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            if (pendingPlayPosition >= 0 && recyclerView.findViewHolderForAdapterPosition(pendingPlayPosition) != null) {
                int position = pendingPlayPosition;
                pendingPlayPosition = -1;
                startPlay(position);
            }
        });

        refreshLayout = new AlivcSwipeRefreshLayout(getContext());
        refreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner goes at once; the list changes when the new first page arrives.
            refreshLayout.setRefreshing(false);
            if (onRefreshDataListener != null) {
                onRefreshDataListener.onRefresh();
            }
        });
        addView(refreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves the player's view into the page at position and plays that video from the start. A
     * page not laid out yet is played once it is.
     */
    private void startPlay(int position) {
        mCurrentPosition = position;
        LittleVideoListAdapter.MyHolder holder = getCurrentHolder();
        if (holder == null) {
            pendingPlayPosition = position;
            return;
        }
        aliPlayer.stop();
        isPrepared = false;
        isPause = false;
        if (playingHolder != null) {
            playingHolder.getCoverView().setVisibility(VISIBLE);
            playingHolder.getPlayIcon().setVisibility(GONE);
        }
        if (surfaceView.getParent() != null) {
            ((ViewGroup) surfaceView.getParent()).removeView(surfaceView);
        }
        playingHolder = holder;
        holder.getContainerView().addView(surfaceView, 0,
                new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        holder.getContainerView().setOnClickListener(v -> onPlayClick());

        IVideoSourceModel video = adapter.list.get(position);
        if (video.getSourceType() == VideoSourceType.TYPE_STS) {
            aliPlayer.setDataSource(video.getVidStsSource());
        } else {
            aliPlayer.setDataSource(video.getUrlSource());
        }
        aliPlayer.prepare();
        if (onStartPlayListener != null) {
            onStartPlayListener.doRequestInfo(position);
        }
    }

    /**
     * 点击暂停或继续播放
     */
    private void onPlayClick() {
        isPause = !isPause;
        playingHolder.getPlayIcon().setVisibility(isPause ? VISIBLE : GONE);
        if (isPause) {
            aliPlayer.pause();
        } else if (isPrepared) {
            aliPlayer.start();
        }
    }

    private LittleVideoListAdapter.MyHolder getCurrentHolder() {
        return (LittleVideoListAdapter.MyHolder) recyclerView.findViewHolderForAdapterPosition(mCurrentPosition);
    }

    public void setAdapter(LittleVideoListAdapter adapter) {
        this.adapter = adapter;
        recyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // A rebound current page (e.g. after new STS credentials) is played again.
                if (mCurrentPosition >= positionStart && mCurrentPosition < positionStart + itemCount) {
                    pendingPlayPosition = mCurrentPosition;
                }
            }
        });
    }

    /**
     * This list plays through one player; the count is not used.
     */
    public void setPlayerCount(int count) {
    }

    public void refreshData(List<IVideoSourceModel> data) {
        refreshData(data, 0);
    }

    /**
     * Replaces the list and plays the video at position.
     */
    public void refreshData(List<IVideoSourceModel> data, int position) {
        adapter.list.clear();
        for (IVideoSourceModel video : data) {
            adapter.list.add((VideoBean) video);
        }
        adapter.notifyDataSetChanged();
        isLoadingMore = false;
        if (adapter.list.isEmpty()) {
            aliPlayer.stop();
            return;
        }
        layoutManager.scrollToPosition(position);
        mCurrentPosition = position;
        pendingPlayPosition = position;
    }

    public void addMoreData(List<IVideoSourceModel> data) {
        int start = adapter.list.size();
        for (IVideoSourceModel video : data) {
            adapter.list.add((VideoBean) video);
        }
        adapter.notifyItemRangeInserted(start, data.size());
        isLoadingMore = false;
    }

    /**
     * Takes the current video out of the list; the next one, or the one before the last, plays.
     */
    public void removeCurrentPlayVideo() {
        if (mCurrentPosition >= adapter.list.size()) {
            return;
        }
        aliPlayer.stop();
        adapter.list.remove(mCurrentPosition);
        adapter.notifyDataSetChanged();
        mCurrentPosition = Math.max(Math.min(mCurrentPosition, adapter.list.size() - 1), 0);
        if (!adapter.list.isEmpty()) {
            pendingPlayPosition = mCurrentPosition;
        }
    }

    /**
     * 设置当前视频的点赞状态
     *
     * @param isFav   1 liked, 0 not
     * @param isClick true for the reply to the user's own like, which also changes the count
     */
    public void setZanStatus(int isFav, boolean isClick) {
        VideoBean bean = adapter.list.get(mCurrentPosition);
        // Liking at 5 gives 6; unliking at 0 stays 0.
        if (isClick && bean.getFav_status() != isFav) {
            bean.setFav_num(Math.max(bean.getFav_num() + (isFav == 1 ? 1 : -1), 0));
        }
        bean.setFav_status(isFav);
        LittleVideoListAdapter.MyHolder holder = getCurrentHolder();
        if (holder != null) {
            holder.tv_zan.setChecked(isFav == 1);
            holder.tv_zan.setText(bean.getFav_num() > 0 ? bean.getFav_num() + "" : "点赞");
        }
    }

    /**
     * 设置当前视频作者的关注状态; the follow button shows as the adapter shows it.
     */
    public void setFollowStatus(int followStatus) {
        adapter.list.get(mCurrentPosition).setFollow_status(followStatus);
        LittleVideoListAdapter.MyHolder holder = getCurrentHolder();
        if (holder != null) {
            holder.iv_follow.setVisibility(followStatus != 1 ? VISIBLE : GONE);
        }
    }

    /**
     * 刷新当前视频的商品信息
     */
    public void setGoodInfo() {
        adapter.setGoodsInfo(mCurrentPosition, getCurrentHolder());
    }

    /**
     * 刷新所有已显示页面的购物车数量
     */
    public void updateShopNum() {
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            adapter.updateShopNum((LittleVideoListAdapter.MyHolder) recyclerView.getChildViewHolder(recyclerView.getChildAt(i)));
        }
    }

    /**
     * In the background the video pauses; back in front it plays on unless the user paused it.
     */
    public void setOnBackground(boolean isOnBackground) {
        this.isOnBackground = isOnBackground;
        if (isOnBackground) {
            aliPlayer.pause();
        } else if (isPrepared && !isPause) {
            aliPlayer.start();
        }
    }

    public void setLoadingListener(IPlayer.OnLoadingStatusListener loadingListener) {
        aliPlayer.setOnLoadingStatusListener(loadingListener);
    }

    public void setTimeExpiredErrorListener(OnTimeExpiredErrorListener timeExpiredErrorListener) {
        this.timeExpiredErrorListener = timeExpiredErrorListener;
    }

    public void setOnStartPlayListener(OnStartPlayListener onStartPlayListener) {
        this.onStartPlayListener = onStartPlayListener;
    }

    public void setOnRefreshDataListener(OnRefreshDataListener onRefreshDataListener) {
        this.onRefreshDataListener = onRefreshDataListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        aliPlayer.stop();
        aliPlayer.release();
    }

    public interface OnRefreshDataListener {
        /**
         * 下拉刷新
         */
        void onRefresh();

        /**
         * 加载更多
         */
        void onLoadMore();
    }

    public interface OnStartPlayListener {
        /**
         * A video starts playing: its like/follow state and goods are fetched.
         */
        void doRequestInfo(int position);

        /**
         * An action on a view of the page at position.
         */
        void doAction(View view, int position);

        /**
         * The video at position has played to its end.
         */
        void addPlayCompeteTimes(int position);
    }
}
