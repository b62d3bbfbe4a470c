package com.evrotec.lovebuildingmaterials.utils.strutil;

import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * Cuts a TextView's (styled) text to maxLines lines ending in "...", once it has been laid out.
 * Needed where a movement method is set, as TextView's own ellipsize then no longer applies.
 */
public class OnGlobalLayoutListenerByEllipsize implements ViewTreeObserver.OnGlobalLayoutListener {

    private static final String ELLIPSIS = "...";

    private final TextView textView;
    private final int maxLines;

    public OnGlobalLayoutListenerByEllipsize(TextView textView, int maxLines) {
        this.textView = textView;
        this.maxLines = maxLines;
    }

    @Override
    public void onGlobalLayout() {
        Layout layout = textView.getLayout();
        if (layout == null || maxLines <= 0 || layout.getLineCount() <= maxLines) {
            return;
        }
        CharSequence text = textView.getText();
        int end = Math.max(0, layout.getLineEnd(maxLines - 1) - ELLIPSIS.length());
        SpannableStringBuilder cut = new SpannableStringBuilder(text.subSequence(0, end));
        cut.append(ELLIPSIS);
        textView.setText(cut);
    }
}
