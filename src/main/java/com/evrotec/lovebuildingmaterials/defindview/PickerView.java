/*
 * Vertical text wheel whose state is the selected index, position, plus a pixel offset for the
 * drag in progress. onDraw places every item relative to the centre from those two values, and
 * onTouchEvent updates them. A move shifts offset and steps position each time the drag passes
 * half a row, and up or cancel snaps offset back to zero. The listener fires only at the end of a
 * gesture, and only when the index differs from the one at touch-down; setData and setPosition
 * don't call it.
 */
package com.evrotec.lovebuildingmaterials.defindview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: the selected one sits in the middle. Dragging scrolls it, tapping
 * an item above or below selects that one; a change made by the user is reported to the listener.
 */
public class PickerView extends View {

    public interface ItemSelectedListerner {
        void onItemChanged(int position);
    }

    /**
     * setData replaces this with a copy, so later changes to the caller's list don't show here;
     * the list returned by getData is this one.
     */
    private List<String> data = new ArrayList<>();
    /**
     * Kept within 0..size-1 while there is data, and 0 when the list is empty.
     */
    private int position;
    /** How far the items are dragged from their rest place, in px (positive: down). */
    private float offset;
    private float lastY, downY;
    /**
     * position at ACTION_DOWN; compared at the end of the gesture to decide whether to report.
     */
    private int downPosition;
    private final float itemHeight;
    private final int touchSlop;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ItemSelectedListerner listener;

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each row is 40dp tall, so at density 3 rows are 120px apart.
        itemHeight = 40 * getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List<String> list) {
        data = new ArrayList<>(list);
        // Keeps the old index while it is still valid, otherwise clamps it to the last item; an
        // empty list gives 0.
        position = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public List<String> getData() {
        return data;
    }

    /** Selects without telling the listener; an index out of range selects the nearest end. */
    public void setPosition(int position) {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getPosition() {
        return position;
    }

    /** The selected text, "" when there is no data. */
    public String getItem() {
        return data.isEmpty() ? "" : data.get(position);
    }

    public void setOnItemChangedListener(ItemSelectedListerner listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        float centerY = getHeight() / 2f;
        for (int i = 0; i < data.size(); i++) {
            // With position 5 and no drag, item 4 is drawn one row above the centre and item 7 two
            // rows below.
            float y = centerY + (i - position) * itemHeight + offset;
            // Rows lying more than one row beyond either edge are skipped.
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            // Size and shade fall off with the distance from the middle.
            float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * 3));
            // Text shrinks from 17sp in the middle to 13sp at three rows away or more; at 1.5 rows
            // it is 15sp.
            paint.setTextSize((17 - 4 * distance) * scaledDensity);
            paint.setColor(Math.abs(y - centerY) < itemHeight / 2 ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            // Opacity falls from 255 at the centre to 102 at three rows away or more.
            paint.setAlpha((int) (255 * (1 - 0.6f * distance)));
            Paint.FontMetrics fm = paint.getFontMetrics();
            // Subtracting half of ascent plus descent centres the glyphs vertically on y.
            canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
        }
        // Lines above and below the selected row.
        paint.setColor(Color.parseColor("#e9e9e9"));
        paint.setAlpha(255);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking the drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastY = downY = event.getY();
                downPosition = position;
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each time the drag passes half a row, the selection steps one item and offset
                // gives back a full row: offset 70 with 120px rows becomes position-1 and offset
                // -50.
                while (offset > itemHeight / 2 && position > 0) {
                    position--;
                    offset -= itemHeight;
                }
                while (offset < -itemHeight / 2 && position < data.size() - 1) {
                    position++;
                    offset += itemHeight;
                }
                // At either end of the list the drag is held to half a row.
                offset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, offset));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // A tap, with movement under the touch slop, picks the row under the finger: a
                // touch 1.4 rows below the centre rounds to position+1.
                if (Math.abs(event.getY() - downY) < touchSlop) {
                    int tapped = position + Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    position = Math.max(0, Math.min(tapped, data.size() - 1));
                }
                // fall through: settle on the selected item
            case MotionEvent.ACTION_CANCEL:
                offset = 0;
                invalidate();
                // Reported once per gesture, also after a cancel, and only when the index changed
                // since ACTION_DOWN.
                if (position != downPosition && listener != null) {
                    listener.onItemChanged(position);
                }
                break;
        }
        // Consumes every event while there is data, so the later MOVE and UP events of the gesture
        // arrive here.
        return true;
    }
}
