package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.svideo.common.utils.image.ImageLoaderImpl;
import com.aliyun.svideo.common.utils.image.ImageLoaderOptions;
import com.evrotec.lovebuildingmaterials.data.littlevideo.VideoBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base of the paged video list: one page per video in list, each showing its cover until
 * AlivcVideoListView attaches the player to it.
 */
public abstract class BaseVideoListAdapter<VH extends BaseVideoListAdapter.BaseHolder, T extends IVideoSourceModel>
        extends RecyclerView.Adapter<VH> {

    protected Context context;
    /**
     * The videos shown; AlivcVideoListView fills it.
     */
    public List<VideoBean> list = new ArrayList<>();

    public BaseVideoListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        holder.getCoverView().setVisibility(View.VISIBLE);
        holder.getPlayIcon().setVisibility(View.GONE);
        new ImageLoaderImpl().loadImage(context, list.get(position).getFirstFrame(),
                new ImageLoaderOptions.Builder().build()).into(holder.getCoverView());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * A page: the cover, the container the player's view is put in, and the paused icon.
     */
    public abstract static class BaseHolder extends RecyclerView.ViewHolder {

        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract ImageView getCoverView();

        public abstract ViewGroup getContainerView();

        public abstract ImageView getPlayIcon();
    }
}
