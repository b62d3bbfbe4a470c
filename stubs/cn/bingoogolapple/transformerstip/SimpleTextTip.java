// Stand-in for BGATransformersTip (cn.bingoogolapple.transformerstip), written from the app's calls.
package cn.bingoogolapple.transformerstip;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** A tip whose content is one TextView. */
public class SimpleTextTip extends TransformersTip {

    private final TextView mTextView;

    public SimpleTextTip(View anchorView) {
        this(anchorView, new TextView(anchorView.getContext()));
    }

    private SimpleTextTip(View anchorView, TextView textView) {
        super(anchorView, textView);
        mTextView = textView;
    }

    public SimpleTextTip setTextContent(String content) {
        mTextView.setText(content);
        return this;
    }

    public SimpleTextTip setTextPaddingDp(int paddingDp) {
        int padding = dp2px(paddingDp);
        mTextView.setPadding(padding, padding, padding, padding);
        return this;
    }

    public SimpleTextTip setTextColor(int color) {
        mTextView.setTextColor(color);
        return this;
    }

    public SimpleTextTip setTextSizeSp(int sizeSp) {
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return this;
    }

    public SimpleTextTip setLineSpacingExtraDp(int extraDp) {
        mTextView.setLineSpacing(dp2px(extraDp), 1.0f);
        return this;
    }
}
