// Stand-in for BGA qrcode (a device: the camera): the camera sees nothing; a scan decodes the image file named by the setting qrcode.image, with ZXing.
package cn.bingoogolapple.qrcode.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** While spotting, the view "sees" the picture in the file named by the system property qrcode.image, if set. */
public abstract class QRCodeView extends RelativeLayout {
    public static final String SETTING = "qrcode.image";

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private Delegate delegate;
    private boolean cameraOn;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /**
     * Only sets a flag here, whereas the library opens the device camera; open failures reach
     * onScanQRCodeOpenCameraError there, but this stub never calls that method or
     * onCameraAmbientBrightnessChanged.
     */
    public void startCamera() {
        cameraOn = true;
    }

    public void stopCamera() {
        cameraOn = false;
        main.removeCallbacksAndMessages(null);
    }

    /**
     * Decodes once, on the calling thread, and draws no scan box, whereas the library keeps
     * decoding camera preview frames in the background until spotting stops.
     */
    public void startSpotAndShowRect() {
        String path = System.getProperty(SETTING);
        if (!cameraOn || path == null || path.isEmpty()) return;
        final String result = decode(path);
        if (result == null) return; // no code in view: a camera reports nothing
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cameraOn && delegate != null) delegate.onScanQRCodeSuccess(result);
            }
        });
    }

    public void onDestroy() {
        stopCamera();
        delegate = null;
    }

    private static String decode(String path) {
        try {
            BufferedImage image = ImageIO.read(new File(path));
            if (image == null) return null;
            int width = image.getWidth(), height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (NotFoundException e) {
            return null;
        } catch (IOException e) {
            Log.w("QRCodeView", "cannot read " + path, e);
            return null;
        }
    }
}
