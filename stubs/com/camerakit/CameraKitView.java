// Stand-in for CameraKit (a device): the view shows nothing; a capture answers the picture in the file named by the
// system property camera.file, and an error when it is unset (no camera).
package com.camerakit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CameraKitView extends FrameLayout {
    public interface CameraListener {
        void onOpened();

        void onClosed();
    }

    public interface PreviewListener {
        void onStart();

        void onStop();
    }

    public interface ErrorListener {
        void onError(CameraKitView view, CameraException e);
    }

    public interface ImageCallback {
        void onImage(CameraKitView view, byte[] jpeg);
    }

    public static class CameraException extends RuntimeException {
        public CameraException(String message) {
            super(message);
        }
    }

    private CameraListener cameraListener;
    private PreviewListener previewListener;
    private ErrorListener errorListener;

    public CameraKitView(Context context) {
        super(context);
    }

    public CameraKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void setCameraListener(CameraListener listener) {
        cameraListener = listener;
    }

    public void removeCameraListener() {
        cameraListener = null;
    }

    public void setPreviewListener(PreviewListener listener) {
        previewListener = listener;
    }

    public void removePreviewListener() {
        previewListener = null;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    public void removeErrorListener() {
        errorListener = null;
    }

    /** The camera.file picture as the captured image; with none set no image comes and the error listener hears why. */
    public void captureImage(ImageCallback callback) {
        String file = System.getProperty("camera.file");
        try {
            if (file != null) {
                callback.onImage(this, java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(file)));
                return;
            }
        } catch (java.io.IOException e) {
            if (errorListener != null) errorListener.onError(this, new CameraException(e.toString()));
            return;
        }
        if (errorListener != null) errorListener.onError(this, new CameraException("no camera on this device"));
    }
}
