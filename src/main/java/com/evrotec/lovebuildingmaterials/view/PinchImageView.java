/*
 * Passes every touch to a ScaleGestureDetector that scales the whole view (scaleX/Y, with the
 * pivot at the fingers' focus). Single-finger touches go on to the image view's own handling, so
 * clicks still work.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that two fingers zoom (1x to 4x around the pinch point); a tap still reaches the
 * click listener.
 */
public class PinchImageView extends AppCompatImageView {
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;

    public PinchImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies in this step's factor and clamps the result; for example, 3.5 times
                // 1.5 gives 5.25, which is held at 4.
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                setPivotX(detector.getFocusX());
                setPivotY(detector.getFocusY());
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger cancels the click the first finger started, so a pinch does not end
            // in a click.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        // While a pinch is in progress, or with more than one finger down, the event is consumed
        // here and never reaches click handling.
        return scaleDetector.isInProgress() || event.getPointerCount() > 1 || super.onTouchEvent(event);
    }
}
