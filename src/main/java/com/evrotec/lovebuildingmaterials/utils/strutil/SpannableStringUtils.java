/*
 * Collects text in a SpannableStringBuilder one piece at a time. The Builder holds one pending
 * piece and its pending styles; applyPending, which both append and create call, appends that
 * piece, covers it with the chosen spans and clears the styles. Style setters must therefore come
 * after the append of the piece they belong to, and setters called right after getBuilder style
 * its first text.
 */
package com.evrotec.lovebuildingmaterials.utils.strutil;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;

/**
 * Builds styled text piece by piece: each set... call styles the piece appended last, e.g.
 * getBuilder("a").append("b").setForegroundColor(red).create() colours only "b".
 */
public class SpannableStringUtils {

    private SpannableStringUtils() {
    }

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        private final SpannableStringBuilder builder = new SpannableStringBuilder();
        private CharSequence text;
        private int foregroundColor;
        private boolean hasForegroundColor;
        /**
         * -1 marks "no size set", and applyPending compares against it, so -1 itself cannot be
         * used as a proportion.
         */
        private float proportion = -1;
        private boolean underline;
        private ClickableSpan clickSpan;

        private Builder(CharSequence text) {
            this.text = text;
        }

        public Builder setForegroundColor(int color) {
            foregroundColor = color;
            hasForegroundColor = true;
            return this;
        }

        /** Text size relative to the view's, e.g. 0.7f. */
        public Builder setProportion(float proportion) {
            this.proportion = proportion;
            return this;
        }

        public Builder setUnderline() {
            underline = true;
            return this;
        }

        /** Needs a movement method on the TextView (e.g. MyLinkMovementMethod) to receive taps. */
        public Builder setClickSpan(ClickableSpan clickSpan) {
            this.clickSpan = clickSpan;
            return this;
        }

        public Builder append(CharSequence text) {
            applyPending();
            this.text = text;
            return this;
        }

        /**
         * Returns the builder itself, so a later append or create on this Builder also changes
         * text already handed out.
         */
        public SpannableStringBuilder create() {
            applyPending();
            return builder;
        }

        /** Appends the pending piece with its styles and resets them for the next piece. */
        private void applyPending() {
            // A null piece is treated as empty text.
            if (text == null) {
                text = "";
            }
            // Example: getBuilder("ab").setUnderline().append("cd") underlines 0 to 2 here; create
            // then appends "cd" at 2 to 4 with no span.
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            // Exclusive at both ends, so text later inserted right before or after a piece does
            // not take on its styles.
            int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            if (hasForegroundColor) {
                builder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
            }
            if (proportion != -1) {
                builder.setSpan(new RelativeSizeSpan(proportion), start, end, flag);
            }
            if (underline) {
                builder.setSpan(new UnderlineSpan(), start, end, flag);
            }
            if (clickSpan != null) {
                builder.setSpan(clickSpan, start, end, flag);
            }
            // Reset so that styles never carry over to the next piece.
            text = "";
            hasForegroundColor = false;
            proportion = -1;
            underline = false;
            clickSpan = null;
        }
    }
}
