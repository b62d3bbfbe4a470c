// Stand-in for CameraKit (a device): this machine has no camera, so the view shows nothing and a capture answers an error.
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

    /** No camera was opened, so no image comes; the error listener hears why. */
    public void captureImage(ImageCallback callback) {
        if (errorListener != null) errorListener.onError(this, new CameraException("no camera on this device"));
    }
}
