/*
 * Swipe-to-refresh container that takes over a gesture only when its child is already scrolled to
 * the top and the finger has moved downward since the press; otherwise touches stay with the
 * child.
 */
package com.evrotec.lovebuildingmaterials.activity.littlevideo.videolist;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class AlivcSwipeRefreshLayout extends SwipeRefreshLayout {
    private float startY;
    private float startX;
    /**
     * Set on a downward move and kept until the next down, up or cancel, so a later upward move
     * inside the same gesture still intercepts.
     */
    private boolean mIsDragger;


    public AlivcSwipeRefreshLayout(@NonNull Context context) {
        super(context);
    }

    public AlivcSwipeRefreshLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Called first so the base refresh logic sees every event, although its return value is
        // replaced by the checks below.
        super.onInterceptTouchEvent(ev);
        if (canChildScrollUp()){
            return false;
        }

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                mIsDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float endY = ev.getY();
                float distanceY = endY - startY;
                Log.e("test","distanceY"+distanceY);
                // Press at y=300, move to y=310: distanceY is 10, so the gesture is intercepted; a
                // move to y=290 gives -10 and leaves the flag unchanged.
                if (distanceY > 0) {
                    mIsDragger = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                mIsDragger = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsDragger = false;
                break;
        }
        return mIsDragger;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean b = super.onTouchEvent(ev);
        Log.e("test","onTouchEvent"+b);
        return b;
    }
}
