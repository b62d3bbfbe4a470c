// Stand-in for the devil media selector (a picker): the camera settings; the stand-in's camera takes nothing, so they are accepted and dropped.
package com.devil.library.media.config;

import com.devil.library.media.enumtype.DVMediaType;

public class DVCameraConfig {
    private DVCameraConfig() {
    }

    public static class Builder {
        public Builder isUseSystemCamera(boolean useSystemCamera) {
            return this;
        }

        public Builder needCrop(boolean needCrop) {
            return this;
        }

        public Builder cropSize(int aspectX, int aspectY, int outputX, int outputY) {
            return this;
        }

        public Builder mediaType(DVMediaType mediaType) {
            return this;
        }

        public Builder fileCachePath(String path) {
            return this;
        }

        public Builder maxDuration(int seconds) {
            return this;
        }

        public Builder flashLightEnable(boolean enable) {
            return this;
        }

        public DVCameraConfig build() {
            return new DVCameraConfig();
        }
    }
}
