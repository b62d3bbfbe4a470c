/*
 * Draws its image clipped to a rectangle with rounded corners of 20 pixels. onLayout stores the
 * view's current size, and onDraw builds the clip path from that size before the normal image
 * drawing.
 */
package com.evrotec.lovebuildingmaterials.defindview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends androidx.appcompat.widget.AppCompatImageView {

    /**
     * Radius in raw pixels, used directly as canvas coordinates with no dp scaling.
     */
    private int CornerRadius = 20;

    float width, height;

    public RoundImageView(Context context) {
        this(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The view is clipped only when both sides exceed the radius; a view 15 pixels tall draws
        // with square corners. In a 100×60 view, the top edge runs from x=20 to 80 and each corner
        // is a quadratic curve whose control point is the corner itself.
        if (width > CornerRadius && height > CornerRadius) {
            Path path = new Path();
            path.moveTo(CornerRadius, 0);
            path.lineTo(width - CornerRadius, 0);
            path.quadTo(width, 0, width, CornerRadius);
            path.lineTo(width, height - CornerRadius);
            path.quadTo(width, height, width - CornerRadius, height);
            path.lineTo(CornerRadius, height);
            path.quadTo(0, height, 0, height - CornerRadius);
            path.lineTo(0, CornerRadius);
            path.quadTo(0, 0, CornerRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }
}
