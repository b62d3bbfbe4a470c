// Stand-in for the devil media selector (a picker; its camera is a device): the camera takes the file named by the system property camera.file; unset, there is no camera and nothing is taken.
package com.devil.library.media;

import android.content.Context;
import android.util.Log;

import com.devil.library.media.config.DVCameraConfig;
import com.devil.library.media.listener.OnSelectMediaListener;

import java.io.File;
import java.util.Collections;

public class MediaSelectorManager {
    public static DVCameraConfig.Builder getDefaultCameraConfigBuilder() {
        return new DVCameraConfig.Builder();
    }

    public static void openCameraWithConfig(Context context, DVCameraConfig config, OnSelectMediaListener listener) {
        String taken = System.getProperty("camera.file", "");
        if (taken.isEmpty() || !new File(taken).isFile()) {
            Log.i("MediaSelectorManager", "no camera on this device: nothing taken");
            return;
        }
        listener.onSelectMedia(Collections.singletonList(taken));
    }
}
