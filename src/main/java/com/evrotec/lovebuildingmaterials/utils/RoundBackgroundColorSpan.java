/*
 * Span that draws its text on a rounded, filled rectangle in its own background and text colours,
 * sizing the text at 12sp with 5dp padding on each side. getSize reports the width the layout
 * reserves, and draw paints the rectangle and then the text inside that width.
 */
package com.evrotec.lovebuildingmaterials.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

public class RoundBackgroundColorSpan extends ReplacementSpan {
    private int bgColor;
    private int textColor;

    public RoundBackgroundColorSpan(int bgColor, int textColor) {
        super();
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Sets the shared paint's text size before measuring, so the width reflects 12sp text plus
        // 10dp of total horizontal padding.
        paint.setTextSize(BaseUtil.sp2px(12));
        return (int) paint.measureText(text, start, end) + BaseUtil.dip2Px(10);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        paint.setColor(bgColor);
        // The rectangle starts 5 pixels below the line top and has 4dp corners; its width matches
        // getSize.
        canvas.drawRoundRect(new RectF(x, top + 5, (int) paint.measureText(text, start, end) + BaseUtil.dip2Px(10) + x, bottom), BaseUtil.dip2Px(4), BaseUtil.dip2Px(4), paint);// 先画矩形，再画字符串
        paint.setColor(textColor);
        // The 5dp offset centres the text in the 10dp padding that getSize added.
        canvas.drawText(text, start, end, x + BaseUtil.dip2Px(5), y, paint);
        // Restores the caller's paint colour so text after the span keeps its colour.
        paint.setColor(color);
    }
}
