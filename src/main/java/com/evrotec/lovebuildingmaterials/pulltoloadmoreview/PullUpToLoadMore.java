/*
 * Scrolls its own content between two full-height children stacked top to bottom: scrollY 0 shows
 * the first, and scrollY equal to the view's height shows the second. onInterceptTouchEvent takes
 * a vertical drag only when the page in view can't scroll further that way. onTouchEvent then
 * moves scrollY with the finger and, on release, either switches pages or springs back.
 * bottomShown records the selected page; scrollToTop and scrollToBottom set it, animate through
 * the Scroller and computeScroll, and tell the listener.
 */
package com.evrotec.lovebuildingmaterials.pulltoloadmoreview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two pages, each as tall as this view, stacked one above the other: pulling up past the end of
 * the first (a MyScrollView) slides the second into view, pulling down at the top of the second
 * slides back. The listener hears which page has been selected.
 */
public class PullUpToLoadMore extends ViewGroup {

    public interface OnSelectListener {
        void onSelectTop();

        void onSelectBottom();
    }

    private final Scroller scroller;
    private final int touchSlop;
    /** How far a pull must go before the page changes. */
    private final int switchDistance;
    private float downY, lastY;
    /**
     * Selected page; it also sets the rest scroll position after a resize.
     */
    private boolean bottomShown;
    private OnSelectListener onSelectListener;

    public PullUpToLoadMore(Context context) {
        this(context, null);
    }

    public PullUpToLoadMore(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 80dp, which is 240px at density 3.
        switchDistance = (int) (80 * getResources().getDisplayMetrics().density);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void scrollToBottom() {
        bottomShown = true;
        // The listener is told at once, before the slide ends.
        smoothScrollTo(getHeight());
        if (onSelectListener != null) {
            onSelectListener.onSelectBottom();
        }
    }

    public void scrollToTop() {
        bottomShown = false;
        smoothScrollTo(0);
        if (onSelectListener != null) {
            onSelectListener.onSelectTop();
        }
    }

    private void smoothScrollTo(int y) {
        // Stops any running slide so the new one starts from the current scrollY.
        scroller.forceFinished(true);
        // 300ms slide from the current position: from scrollY 500 to 1600 it moves by 1100.
        scroller.startScroll(0, getScrollY(), 0, y - getScrollY(), 300);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            // Keeps redrawing until the Scroller reports the slide finished.
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured exactly as large as this view, whatever its own layout params ask
        // for.
        int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children sit one below another, each a full view height, so only scrolling brings
            // the second into view.
            child.layout(0, top, r - l, top + child.getMeasuredHeight());
            top += child.getMeasuredHeight();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Drops any slide in progress and jumps to the rest position for the new height, so the
        // selected page stays fully in view.
        scroller.forceFinished(true);
        scrollTo(0, bottomShown ? h : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With fewer than two children there is no second page, and touches stay with the
        // children.
        if (getChildCount() < 2) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                // Take the gesture over when the page in view can't scroll further that way.
                if (!bottomShown && dy < -touchSlop && !getChildAt(0).canScrollVertically(1)
                        || bottomShown && dy > touchSlop && !getChildAt(1).canScrollVertically(-1)) {
                    // lastY starts here, so the first move handled in onTouchEvent doesn't jump by
                    // the slop.
                    lastY = ev.getY();
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() < 2) {
            return false;
        }
        // Rest scroll position of the selected page.
        int rest = bottomShown ? getHeight() : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger up increases scrollY: at scrollY 0 with lastY 800, a move to
                // 760 gives 40.
                int y = (int) (getScrollY() - (event.getY() - lastY));
                lastY = event.getY();
                // Clamped so the content never scrolls above the first page or below the second.
                scrollTo(0, Math.max(0, Math.min(getHeight(), y)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With a 240px switch distance, releasing the top page at scrollY 300 moves to the
                // bottom page, while releasing at 200 springs back to 0.
                if (Math.abs(getScrollY() - rest) > switchDistance) {
                    if (bottomShown) {
                        scrollToTop();
                    } else {
                        scrollToBottom();
                    }
                } else {
                    smoothScrollTo(rest);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
