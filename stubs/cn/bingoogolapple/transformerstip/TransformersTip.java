// Stand-in for BGATransformersTip (cn.bingoogolapple.transformerstip), written from the app's calls.
package cn.bingoogolapple.transformerstip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A PopupWindow tip around a content view, on a rounded background of the given colour; shown where the
 * app asks (PopupWindow.showAsDropDown). No arrow is drawn (the app sets the arrow height to 0).
 */
public abstract class TransformersTip extends PopupWindow {

    protected final View mAnchorView;
    private final GradientDrawable mBackground = new GradientDrawable();
    private boolean mBackgroundDimEnabled = true;

    protected TransformersTip(View anchorView, View contentView) {
        super(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAnchorView = anchorView;
        mBackground.setColor(Color.BLACK);
        contentView.setBackground(mBackground);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setFocusable(true);
    }

    public TransformersTip setBgColor(int color) {
        mBackground.setColor(color);
        return this;
    }

    public TransformersTip setRadiusDp(int radiusDp) {
        mBackground.setCornerRadius(dp2px(radiusDp));
        return this;
    }

    /** Arrows are not drawn by this stand-in. */
    public TransformersTip setArrowHeightDp(int arrowHeightDp) {
        return this;
    }

    /** Dims the window behind the tip while it shows. */
    public TransformersTip setBackgroundDimEnabled(boolean backgroundDimEnabled) {
        mBackgroundDimEnabled = backgroundDimEnabled;
        return this;
    }

    public TransformersTip setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        setOutsideTouchable(dismissOnTouchOutside);
        return this;
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        if (mBackgroundDimEnabled) {
            View root = getContentView().getRootView();
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
                params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                params.dimAmount = 0.3f;
                WindowManager windowManager = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
                windowManager.updateViewLayout(root, params);
            }
        }
    }

    public void dismissTip() {
        dismiss();
    }

    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                mAnchorView.getResources().getDisplayMetrics());
    }
}
