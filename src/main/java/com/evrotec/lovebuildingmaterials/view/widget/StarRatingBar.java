/*
 * Draws one precomputed star path five times side by side, each filled orange when its index is
 * below the rating and grey otherwise. A touch maps its x position to a star number; only when
 * that number changes does the view store it, redraw and notify the listener. The view measures
 * itself from the star size, the gap and the padding.
 */
package com.evrotec.lovebuildingmaterials.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Row of five stars. Touching or dragging over the n-th star sets the rating to n (1 to 5) and
 * reports it; the rating starts at 0 (nothing chosen).
 */
public class StarRatingBar extends View {

    public interface OnRatingChangeListener {
        /**
         * RatingCount is always a whole number from 1 to 5, passed as a float.
         */
        void onRatingChange(StarRatingBar ratingBar, float RatingCount);
    }

    private static final int STAR_COUNT = 5;

    private final float starSize;
    private final float starGap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();
    private float rating;
    private OnRatingChangeListener onRatingChangeListener;

    public StarRatingBar(Context context) {
        this(context, null);
    }

    public StarRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        starSize = 24 * density;
        starGap = 8 * density;
        // A five-pointed star in a starSize square, outer and inner corners alternating.
        float r = starSize / 2, inner = r * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points 36 degrees apart, starting straight up, with even points on the outer
            // radius and odd ones at 0.4 of it. At density 2, r is 24px and the first point is
            // (24, 0).
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float x = r + (float) (radius * Math.cos(angle));
            float y = r + (float) (radius * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // For example, at density 2 with no padding this is 5 × 48 + 4 × 16 = 304 px wide and 48
        // px tall, then fitted to the parent's limits by resolveSize.
        int width = (int) (getPaddingLeft() + getPaddingRight() + STAR_COUNT * starSize + (STAR_COUNT - 1) * starGap);
        int height = (int) (getPaddingTop() + getPaddingBottom() + starSize);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STAR_COUNT; i++) {
            paint.setColor(i < rating ? Color.parseColor("#ffa200") : Color.parseColor("#dddddd"));
            canvas.save();
            canvas.translate(getPaddingLeft() + i * (starSize + starGap), getPaddingTop());
            canvas.drawPath(star, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            if (action == MotionEvent.ACTION_DOWN) {
                // Stops a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            // Each star owns its own width plus the gap after it. For example, x = 100 at density
            // 2 gives 100 / 64 = 1, so the second star. Touches left of the first star or past the
            // fifth are clamped to 1 or 5.
            int count = (int) ((event.getX() - getPaddingLeft()) / (starSize + starGap)) + 1;
            count = Math.max(1, Math.min(STAR_COUNT, count));
            if (count != rating) {
                rating = count;
                invalidate();
                if (onRatingChangeListener != null) {
                    onRatingChangeListener.onRatingChange(this, rating);
                }
            }
        }
        // Consuming every event, DOWN included, keeps the rest of the gesture coming here.
        return true;
    }
}
