/*
 * Loads images into ImageView widgets through the GlideApp request builder, each public method
 * pairing a source (a drawable id or a URL string) with a fixed set of request options for
 * caching, error placeholder and crop or corner transforms. The shorter overloads fill in the
 * view's own context, an error id of 0 and, for the top-corner variant, a radius of 20, then hand
 * off to the full variant. Every loading method first passes its context through checkContext and
 * returns silently when that fails, so no request starts for a missing or closing activity. Most
 * variants swap an error id of 0 for the default error_bg_small drawable.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evrotec.lovebuildingmaterials.R;
import com.evrotec.lovebuildingmaterials.managers.GlideApp;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;
import jp.wasabeef.glide.transformations.SupportRSBlurTransformation;

public class ImageLoaderUtil {
    public static void showDrawable(int resDrawable, ImageView imageView) {
        // The view's own context is checked, so a view still attached to a finishing activity is
        // skipped.
        if (!checkContext(imageView.getContext())) {
            return;
        }

        GlideApp.with(imageView.getContext())
                .load(resDrawable)
                .fitCenter()
                .into(imageView);
    }

    /**
     * A local file path is treated like any URL string and gets the default error drawable, since
     * 0 is passed as the error id.
     */
    public static void displayFromSDCard(String url, ImageView imageView) {
        showImg(imageView.getContext(), url, imageView, 0);
    }

    public static void showImg(String url, ImageView imageView) {
        showImg(url, imageView, 0);
    }

    public static void showImg(String url, ImageView iv, int errorImgId) {
        showImg(iv.getContext(), url, iv, errorImgId);
    }

    /**
     * An errorImgId of 0 means the default drawable is used. skipMemoryCache(true) means repeated
     * calls do not reuse a decoded bitmap from memory, though the disk cache still applies.
     */
    public static void showImg(Context context, String url, ImageView iv, int errorImgId) {
        if (!checkContext(context))
            return;

        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .skipMemoryCache(true)
                .error(errorImgId == 0 ? R.drawable.error_bg_small : errorImgId);

        GlideApp.with(context).load(url).apply(options).into(iv);
    }

    public static void showBlurImg(Context context, String url, ImageView iv) {
        if (!checkContext(context))
            return;

        // The blur transform is set on these options, so the error drawable is the only fallback,
        // and memory caching is skipped as in showImg.
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .skipMemoryCache(true);

        //模糊处理
        options = options.transform(new SupportRSBlurTransformation())
                .error(R.drawable.error_bg_small);

        GlideApp.with(context).load(url).apply(options).into(iv);
    }

    public static void showVideoImg(Context context, String url, ImageView iv) {
        if (!checkContext(context))
            return;

        // frame(1L) asks Glide for the frame at 1 microsecond when the URL is a video, giving a
        // thumbnail. Unlike most methods here, it keeps the memory cache.
        RequestOptions options = new RequestOptions()
                .frame(1L)
                .dontAnimate()
                .skipMemoryCache(false)
                .error(R.drawable.error_bg_small);

        GlideApp.with(context).load(url).apply(options).fitCenter().into(iv);
    }

    /**
     * FitCenter runs before RoundedCorners, so the corners are cut on the scaled bitmap. A corner
     * of 0 or less becomes 20, so 0 gives 20 and 12 stays 12. Both caches are off, so every call
     * fetches the source again.
     */
    public static void showRoundImgFitCenter(String url, ImageView iv, int corner){
        if (!checkContext(iv.getContext()))
            return;

        //圆角加载
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(R.drawable.error_bg_small);

        GlideApp.with(iv.getContext()).load(url)
                .apply(options.transform(new FitCenter(), new RoundedCorners(corner > 0 ? corner : 20)))
                .into(iv);
    }

    public static void showRoundImg(String url, ImageView iv, int corner) {
        showRoundImg(iv.getContext(), url, iv, 0, corner);
    }


    public static void showRoundImg(Context context, String url, ImageView iv, int corner) {
        showRoundImg(context, url, iv, 0, corner);
    }

    /**
     * Same as showRoundImgFitCenter, except that CenterCrop fills the view before rounding, and
     * the caller's error drawable is used unless the id is 0.
     */
    public static void showRoundImg(Context context, String url, ImageView iv, int errorImgId, int corner) {
        if (!checkContext(context))
            return;

        //圆角加载
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .error(errorImgId == 0 ? R.drawable.error_bg_small : errorImgId);

        GlideApp.with(context).load(url)
                .apply(options.transform(new CenterCrop(), new RoundedCorners(corner > 0 ? corner : 20)))
                .into(iv);
    }


    public static void showCircleImg(Context context, String url, ImageView imageView) {
        if (!checkContext(context)) {
            return;
        }

        // CircleCrop clips the result to a circle, and the error drawable is the fallback when
        // loading fails.
        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .skipMemoryCache(true)
                .error(R.drawable.error_bg_small)
                .transform(new CircleCrop());

        GlideApp.with(context)
                .asDrawable()
                .load(url)
                .fitCenter()
                .apply(requestOptions)
                .into(imageView);
    }


    public static void showTopRoundImg(String url, ImageView imageView, int corner) {
        showTopRoundImg(imageView.getContext(), url, imageView, 0, corner);
    }

    public static void showTopRoundImg(Context context, String url, ImageView imageView, int corner) {
        showTopRoundImg(context, url, imageView, 0, corner);
    }

    public static void showTopRoundImg(String url, ImageView imageView) {
        showTopRoundImg(imageView.getContext(), url, imageView, 0, 20);
    }

    public static void showTopRoundImg(Context context, String url, ImageView imageView, int errorImgId, int corner) {
        if (!checkContext(context)) {
            return;
        }

        // A margin of 0 and CornerType.TOP round only the top two corners, leaving the bottom edge
        // square. Memory caching stays on here.
        RequestOptions requestOptions = new RequestOptions()
                .dontAnimate()
                .skipMemoryCache(false)
                .error(errorImgId == 0 ? R.drawable.error_bg_small : errorImgId)
                .transform(new RoundedCornersTransformation(corner > 0 ? corner : 20, 0, RoundedCornersTransformation.CornerType.TOP));

        GlideApp.with(context)
                .asDrawable()
                .load(url)
                .fitCenter()
                .apply(requestOptions)
                .into(imageView);
    }


    public static void showBannerImg(Context context, String url, ImageView imageView, int errorImgId) {
        if (!checkContext(context)) {
            return;
        }

        // The URL first goes through StringUtils.checkStr, and errorImgId is passed as given, with
        // no default swapped in for 0.
        GlideApp.with(context)
                .asDrawable()
                .load(StringUtils.checkStr(url))
                .error(errorImgId)
                .skipMemoryCache(false)
                .dontAnimate()
                .fitCenter()
                .into(imageView);
    }

    /**
     * Returns false for null, or for an Activity that is destroyed or finishing. Any other
     * Context, such as an application context, passes.
     */
    public static boolean checkContext(Context context) {
        if (context == null)
            return false;

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }

        return true;
    }
}
