package com.evrotec.lovebuildingmaterials.pulltoloadmoreview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The upper page of a PullUpToLoadMore (the product page); PullUpToLoadMore takes a pull over
 * once this ScrollView can't scroll further down.
 */
public class MyScrollView extends ScrollView {

    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
