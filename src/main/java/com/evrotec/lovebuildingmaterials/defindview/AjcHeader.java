/*
 * Custom pull-down header for SmartRefreshLayout that shows a frame animation above a status line.
 * As the drag moves through its states, onStateChanged switches the text between the pulling,
 * release and refreshing hints. onStartAnimator plays the frames while the refresh runs, and
 * onFinish stops them, rewinds them and shows a success or failure message. The drag, release,
 * horizontal-drag and colour callbacks are empty, so the header reacts only to state changes and
 * to the start and finish of the animation.
 */
package com.evrotec.lovebuildingmaterials.defindview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotec.lovebuildingmaterials.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

public class AjcHeader extends LinearLayout implements RefreshHeader {

    /**
     * Kept so onFinish and onStateChanged can look up the status strings.
     */
    protected Context context;
    protected ImageView loadingView;
    protected TextView statusText;
    private AnimationDrawable animation;

    public AjcHeader(Context context) {
        super(context);
        init(context);
    }

    public AjcHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AjcHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflate(context, R.layout.ajc_header, this);
        loadingView = findViewById(R.id.iv_loading);
        statusText = findViewById(R.id.ajc_status_text);
        // The drawable set on iv_loading in ajc_header must be an AnimationDrawable, or this cast
        // throws ClassCastException while the header is built.
        animation = (AnimationDrawable) loadingView.getDrawable();
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int extendHeight) {

    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
        animation.start();
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Stopping alone leaves the animation on whatever frame it reached; selecting frame 0
        // rewinds it so the next refresh starts from the first image.
        animation.stop();
        animation.selectDrawable(0);
        statusText.setText(context.getResources().getString(success ? R.string.ajc_header_success : R.string.ajc_header_failed));
        // The layout waits this many milliseconds, with the finish message showing, before it
        // closes the header.
        return 10;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // With Translate, the header moves down along with the content as it is pulled rather than
        // being scaled.
        return SpinnerStyle.Translate;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
        // States without a case leave the text unchanged, so the message set by onFinish stays
        // while the header closes.
        switch (newState) {
            case PullDownToRefresh:
            // None is reached after the header has closed, so the pulling hint is already in place
            // for the next pull.
            case None:
                statusText.setText(context.getResources().getString(R.string.ajc_header_pulling));
                break;
            case Refreshing:
                statusText.setText(context.getResources().getString(R.string.ajc_header_refreshing));
                break;
            case ReleaseToRefresh:
                statusText.setText(context.getResources().getString(R.string.ajc_header_keeping));
                break;
        }
    }
}
