// Stand-in for the Aliyun short-video common module's image loader (a plain utility of the SDK): loads with Glide.
package com.aliyun.svideo.common.utils.image;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoaderImpl {
    private Context context;
    private String url;
    private ImageLoaderOptions options;

    public ImageLoaderImpl loadImage(Context context, String url, ImageLoaderOptions options) {
        this.context = context;
        this.url = url;
        this.options = options;
        return this;
    }

    public void into(ImageView view) {
        RequestOptions request = new RequestOptions();
        if (options.placeholder != 0) request = request.placeholder(options.placeholder).error(options.placeholder);
        if (options.circle) {
            request = request.circleCrop();
        } else if (options.roundCorner) {
            int radius = (int) (6 * view.getResources().getDisplayMetrics().density);
            request = request.transform(new CenterCrop(), new RoundedCorners(radius));
        }
        if (options.skipMemoryCache) request = request.skipMemoryCache(true);
        if (options.skipDiskCache) request = request.diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(context).load(url).apply(request).into(view);
    }
}
