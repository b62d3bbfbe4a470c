/*
 * A map view for use inside a scrolling parent. Once a touch gesture has started, it asks the
 * registered scroll container not to intercept, so drags move the map instead of scrolling the
 * page. It consumes every touch that reaches its onTouchEvent.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;

public class MyMapView extends MapView {
    private ViewGroup scrollView;

    // 只有 context 参数的构造函数
    public MyMapView(Context context) {
        super(context);
    }

    // 带有 context 和 attrs 参数的构造函数
    public MyMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 带有 context, attrs 和 defStyle 参数的构造函数
    public MyMapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollView(ViewGroup mScrollView) {
        this.scrollView = mScrollView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With no container registered nothing is changed; in every case the view does not
        // intercept its children's events.
        if (scrollView == null) return false;
        // The down event leaves the parent free to intercept, and each later event of the gesture
        // blocks it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scrollView.requestDisallowInterceptTouchEvent(false);
        } else {
            scrollView.requestDisallowInterceptTouchEvent(true);
        }
        return false;
    }

    /**
     * Builds a context from a newly constructed Configuration through createConfigurationContext.
     */
    public static Context getFixedContext(Context context) {
        return context.createConfigurationContext(new Configuration());
    }

    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
