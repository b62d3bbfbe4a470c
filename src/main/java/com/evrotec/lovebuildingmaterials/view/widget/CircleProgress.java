/*
 * Draws two stroked arcs with one shared oval and paint: a full grey circle, then a red sweep of
 * progress percent starting at the top. setProgressWithAnimator drives progress with a
 * ValueAnimator and redraws on each frame.
 */
package com.evrotec.lovebuildingmaterials.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing a percentage: a grey track with a red arc from the top, clockwise.
 */
public class CircleProgress extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;
    private float progress;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 8 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /** Grows the arc from 0 to progress (percent, 0 to 100) over a second. */
    public void setProgressWithAnimator(int progress) {
        // The target is clamped to 0..100, and each call starts over from 0.
        ValueAnimator animator = ValueAnimator.ofFloat(0, Math.max(0, Math.min(100, progress)));
        animator.setDuration(1000);
        animator.addUpdateListener(animation -> {
            this.progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // Fits the largest centred square, inset by half the stroke because the stroke is drawn
        // centred on the oval's edge. For example, 100 by 80 px with a 16px stroke gives an oval
        // from (18, 8) to (82, 72), whose stroke exactly fills 10 to 90 across.
        float left = (getWidth() - size) / 2 + strokeWidth / 2;
        float top = (getHeight() - size) / 2 + strokeWidth / 2;
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        paint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#e53f42"));
        // -90 degrees is 12 o'clock; for example, progress 25 sweeps 90 degrees clockwise to 3
        // o'clock.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, paint);
    }
}
