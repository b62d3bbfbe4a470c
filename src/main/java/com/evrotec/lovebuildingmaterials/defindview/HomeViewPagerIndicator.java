/*
 * Draws a page indicator for MagicIndicator as a row of short flat bars, with one highlighted bar
 * that slides between them. Each layout, and each notifyDataSetChanged call, rebuilds the list of
 * bar rectangles from mTotalCount. Each draw paints the bars in the normal colour and then one bar
 * in the select colour at mIndicatorLeft. Pager scroll callbacks move mIndicatorLeft between
 * neighbouring bars, and page selection snaps it onto the chosen bar. After setTotalCount,
 * notifyDataSetChanged or a new layout is needed before the new bar count appears.
 */
package com.evrotec.lovebuildingmaterials.defindview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.evrotec.lovebuildingmaterials.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.UIUtil;

/**
 * MagicIndicator navigator that draws mTotalCount rounded bars in one row. The selected bar is
 * drawn again in mSelectColor at mIndicatorLeft.
 */
public class HomeViewPagerIndicator extends View implements IPagerNavigator {
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mNormalColor;
    private int mSelectColor;
    private int mRecWidth;
    private int mRecHeigth;
    private int mRadius;
    private int mSpace;

    /**
     * The page whose bar the highlight rests on; prepareRect and onPageSelected look up the bar
     * list at this index, so it must stay below the bar count.
     */
    private int mCurrentIndex;
    /**
     * Linear, so the highlight moves in direct proportion to the swipe offset.
     */
    private Interpolator mStartInterpolator = new LinearInterpolator();
    /**
     * The left edge of the highlighted bar, which can lie between two bars in the middle of a
     * swipe.
     */
    private float mIndicatorLeft;
    private int mTotalCount = 1;

    /**
     * Only stores the count; no rectangles are rebuilt and no redraw or remeasure is requested
     * here.
     */
    public void setTotalCount(int totalCount) {
        mTotalCount = totalCount;
    }

    /**
     * One rectangle per bar, rebuilt by prepareRect; it stays empty until the first layout.
     */
    private List<RectF> mRectfList = new ArrayList<>();

    public HomeViewPagerIndicator(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        mRecWidth = UIUtil.dip2px(context, 15);
        mRecHeigth = UIUtil.dip2px(context, 2);
        mRadius = UIUtil.dip2px(context, 5);
        mSpace = UIUtil.dip2px(context, 5);
        mNormalColor = Color.GRAY;
        mSelectColor = Color.RED;
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setNormalColor(int normalColor) {
        mNormalColor = normalColor;
        invalidate();
    }

    public void setSelectColor(int selectColor) {
        mSelectColor = selectColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int width = 0, height = 0;
        // viewWidth
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // For wrap content, the width is the bars plus the gaps between them: 3 bars of
                // 15dp with 5dp gaps give 3*15 + 2*5 = 55dp, plus horizontal padding.
                width = mTotalCount * mRecWidth + ((mTotalCount - 1) * mSpace) + getPaddingLeft() + getPaddingRight();
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
        }
        //viewHeight
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                // The height is one bar (2dp) plus vertical padding.
                height = mRecHeigth + getPaddingTop() + getPaddingBottom();
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
        setMeasuredDimension(width, height);
    }

    private void prepareRect() {
        if (!mRectfList.isEmpty()) {
            mRectfList.clear();
        }
        float viewTop = getTop();
        // With a count of zero or less, no bars are built and mIndicatorLeft keeps its old value.
        if (mTotalCount > 0) {
            float left = getPaddingLeft();
            // Bars start at the left padding and step right by bar width plus gap, so with the
            // default sizes bar i sits at paddingLeft + i * 20dp.
            for (int i = 0; i < mTotalCount; i++) {
                float top = viewTop;
                float right = left + mRecWidth;
                float bottom = top + mRecHeigth;
                RectF rec = new RectF(left, top, right, bottom);
                mRectfList.add(rec);
                left += mRecWidth + mSpace;
            }
            // Puts the highlight back on the current page's bar, dropping any mid-swipe offset.
            mIndicatorLeft = mRectfList.get(mCurrentIndex).left;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        onDrawRects(canvas);
        // The highlight is drawn last so that it covers the grey bar beneath it.
        onDrawIndicator(canvas);
    }

    private void onDrawRects(Canvas canvas) {
        mPaint.setColor(mNormalColor);
        for (int i = 0; i < mRectfList.size(); i++) {
            RectF rectF = mRectfList.get(i);
            canvas.drawRoundRect(rectF, mRadius, mRadius, mPaint);
        }
    }

    private void onDrawIndicator(Canvas canvas) {
        if (mRectfList.size() > 0) {
            LogUtils.d("onPageScrolled", "onDrawIndicator()");
            mPaint.setColor(mSelectColor);
            RectF rectF = mRectfList.get(mCurrentIndex);
            // Keeps the bar's top and bottom but takes its horizontal place from mIndicatorLeft,
            // so it can be drawn partway between two bars.
            rectF = new RectF(mIndicatorLeft, rectF.top, mIndicatorLeft + mRecWidth, rectF.bottom);
            canvas.drawRoundRect(rectF, mRadius, mRadius, mPaint);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mRectfList.isEmpty()){
            return;
        }
        // Clamping both indices keeps the lookups inside the list; on the last page, next equals
        // current and the highlight stays where it is.
        int currentPosition = Math.min(mRectfList.size() - 1, position);
        int nextPosition = Math.min(mRectfList.size() - 1, position + 1);

        RectF currentRectF = mRectfList.get(currentPosition);
        RectF nextRectF = mRectfList.get(nextPosition);

        // This is a linear blend between the two bars. At position 1 with offset 0.5, and bars at
        // 0, 20 and 40dp past the padding, the left edge lands at 20 + (40 - 20) * 0.5 = 30dp.
        float leftX = currentRectF.left + (nextRectF.left - currentRectF.left) * mStartInterpolator.getInterpolation(positionOffset);
        mIndicatorLeft = leftX;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        mCurrentIndex = position;
        // The bars must already be built and position must be below their count, or this lookup
        // throws.
        float leftX = mRectfList.get(mCurrentIndex).left;
        mIndicatorLeft = leftX;
        invalidate();
    }

    @Override
    public void onAttachToMagicIndicator() {

    }

    @Override
    public void onDetachFromMagicIndicator() {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The bars are rebuilt on every layout pass, including passes after a resize.
        prepareRect();
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilds the bars from the current mTotalCount and redraws; the measured width changes
        // only on a later measure pass.
        prepareRect();
        invalidate();
    }

    public interface OnCircleClickListener {
        void onClick(int position);

    }
}
