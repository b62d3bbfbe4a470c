/*
 * Sets up Glide for the whole app when Glide builds its singleton. Default requests skip the
 * memory cache and keep only decoded, transformed images on disk. A 100 MB internal disk cache, a
 * 50 MB LRU memory cache and a bitmap pool 1.2 times Glide's computed size replace the builder's
 * defaults. Because the defaults skip memory caching, the 50 MB cache only serves requests that
 * pass skipMemoryCache(false).
 */
package com.evrotec.lovebuildingmaterials.managers;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class AjcAppGlideModule extends AppGlideModule {
    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false keeps Glide from also scanning the manifest for older-style modules.
        return false;
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        //通过RequestOptions扩展功能
        RequestOptions options = new RequestOptions().skipMemoryCache(true) //让Glide既不使用内存缓存
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE); //只缓存解码后的图片

        // These options are the base for every request, and a single request can still override
        // any of them.
        builder.setDefaultRequestOptions(options);

        //磁盘缓存大小
        int defaultDiskCacheSize = 1024 * 1024 * 100;   // 100MB

        //创建Glide内存缓存对象
        MemoryCache memoryCache = new LruResourceCache(1024 * 1024 * 50); //50MB

        //创建Glide硬盘缓存对象
        InternalCacheDiskCacheFactory diskCache = new InternalCacheDiskCacheFactory(context, defaultDiskCacheSize);

        //设置Glide内存缓存大小
        builder.setMemoryCache(memoryCache);
        //设置Glide硬盘缓存大小
        builder.setDiskCache(diskCache);

        // The calculator derives a default pool size from device memory and screen; scaling by 1.2
        // and truncating turns a 10 MB default into 12 MB.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int bitmapPoolSize = calculator.getBitmapPoolSize();
        //设置BitmapPool缓存内存大小
        builder.setBitmapPool(new LruBitmapPool((int) (bitmapPoolSize * 1.2)));
    }
}
