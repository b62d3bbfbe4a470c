// Stand-in for ChipsLayoutManager (com.beloo.widget.chipslayoutmanager), written from the app's calls.
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

/** Lays rows out as chips, left to right, wrapping to a new line when one is full (done by Flexbox). */
public class ChipsLayoutManager extends FlexboxLayoutManager {

    private ChipsLayoutManager(Context context) {
        super(context, FlexDirection.ROW, FlexWrap.WRAP);
        setJustifyContent(JustifyContent.FLEX_START);
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;

        private Builder(Context context) {
            this.context = context;
        }

        public ChipsLayoutManager build() {
            return new ChipsLayoutManager(context);
        }
    }
}
