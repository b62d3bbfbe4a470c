/*
 * Reserves room below each row (vertical) or to its right (horizontal) in getItemOffsets, and
 * paints the drawable into that room in onDraw. Both skip the adapter's last position, so the last
 * row gets no gap and no line. With no drawable set, or no adapter, there are no gaps and nothing
 * is drawn.
 */
package com.evrotec.lovebuildingmaterials.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider between the rows of a list, like DividerItemDecoration, but none after the last row.
 * orientation: 0 horizontal, 1 vertical (DividerItemDecoration.HORIZONTAL / VERTICAL).
 */
public class DividerItemDecorationNoLast extends RecyclerView.ItemDecoration {

    private final int orientation;
    private Drawable divider;

    public DividerItemDecorationNoLast(Context context, int orientation) {
        this.orientation = orientation;
    }

    public void setDrawable(Drawable drawable) {
        divider = drawable;
    }

    private boolean isLast(View view, RecyclerView parent) {
        // Compares adapter positions, so only the very last item is skipped, even when the visible
        // rows end earlier.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || parent.getAdapter() == null) {
            return;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == 1) {
                // Adding the translation keeps the line attached to a row while the row animates.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                // The line spans the list's width inside its padding and is as tall as the
                // drawable's intrinsic height, which matches the gap reserved below the row.
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight() + Math.round(child.getTranslationX());
                divider.setBounds(left, parent.getPaddingTop(), left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || parent.getAdapter() == null || isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == 1) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }
}
