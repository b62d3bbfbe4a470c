// Stand-in for the devil media selector (a picker; its camera is a device): this machine has no camera, so nothing is taken and the listener is not called.
package com.devil.library.media;

import android.content.Context;
import android.util.Log;

import com.devil.library.media.config.DVCameraConfig;
import com.devil.library.media.listener.OnSelectMediaListener;

public class MediaSelectorManager {
    public static DVCameraConfig.Builder getDefaultCameraConfigBuilder() {
        return new DVCameraConfig.Builder();
    }

    public static void openCameraWithConfig(Context context, DVCameraConfig config, OnSelectMediaListener listener) {
        Log.i("MediaSelectorManager", "no camera on this device: nothing taken");
    }
}
