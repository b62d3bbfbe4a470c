// Stand-in for the Aliyun short-video common module's image loader (a plain utility of the SDK): how ImageLoaderImpl loads a picture.
package com.aliyun.svideo.common.utils.image;

public class ImageLoaderOptions {
    final int placeholder;
    final boolean circle;
    final boolean roundCorner;
    final boolean skipMemoryCache;
    final boolean skipDiskCache;

    private ImageLoaderOptions(Builder builder) {
        placeholder = builder.placeholder;
        circle = builder.circle;
        roundCorner = builder.roundCorner;
        skipMemoryCache = builder.skipMemoryCache;
        skipDiskCache = builder.skipDiskCache;
    }

    public static class Builder {
        private int placeholder;
        private boolean circle;
        private boolean roundCorner;
        private boolean skipMemoryCache;
        private boolean skipDiskCache;

        public Builder placeholder(int resId) {
            placeholder = resId;
            return this;
        }

        public Builder circle() {
            circle = true;
            return this;
        }

        public Builder roundCorner() {
            roundCorner = true;
            return this;
        }

        public Builder skipMemoryCache() {
            skipMemoryCache = true;
            return this;
        }

        public Builder skipDiskCacheCache() {
            skipDiskCache = true;
            return this;
        }

        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }
    }
}
