/*
 * Turns taps on a TextView into clicks on the ClickableSpan under the finger. The shared instance
 * is set as the view's movement method, and each event that hits no span is returned as unhandled.
 */
package com.evrotec.lovebuildingmaterials.utils.strutil;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * LinkMovementMethod that only delivers taps on ClickableSpans: it neither scrolls the text nor
 * keeps a selection, so a text cut to a few lines stays in place.
 */
public class MyLinkMovementMethod extends LinkMovementMethod {

    private static MyLinkMovementMethod sInstance;

    public static MyLinkMovementMethod getInstance() {
        if (sInstance == null) {
            sInstance = new MyLinkMovementMethod();
        }
        return sInstance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch point into layout coordinates by removing the padding and adding
            // the scroll, so the layout's line and character offset match what is drawn.
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            if (layout != null) {
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
                // The DOWN is claimed as well, so the matching UP comes back here; the click
                // itself fires only on UP.
                if (links.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        links[0].onClick(widget);
                    }
                    return true;
                }
            }
            // Not on a link: any selection is dropped and false is returned, so the view handles
            // the touch as usual.
            Selection.removeSelection(buffer);
        }
        return false;
    }
}
