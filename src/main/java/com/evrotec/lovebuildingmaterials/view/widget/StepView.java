/*
 * Draws a horizontal step indicator: one ring per step, evenly spaced across the padded width,
 * with optional label text and bars joining neighbouring rings. The constructor reads the XML
 * attributes, clamps them and loads the paints. onSizeChanged and the setters call calcSize, which
 * sets the vertical positions of the rings, bars and labels. onDraw then uses those positions with
 * the current progress. Labels appear only when the step list has exactly as many entries as the
 * step count, and bars appear only when there are at least two steps.
 */
package com.evrotec.lovebuildingmaterials.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.evrotec.lovebuildingmaterials.R;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * describe : 自定义步骤view
 */

public class StepView extends View {

    private static final String TAG = StepView.class.getSimpleName();


    //1 step  2 before step
    public static final int ONLY_STEP = 1, BEFORE_STEP = 2;

    /**
     * Labels go below the rings in MODE_BOTTOM and above them in MODE_TOP; setMode turns any value
     * other than MODE_BOTTOM into MODE_TOP.
     */
    public static final int MODE_BOTTOM = 1, MODE_TOP = 2;

    /**
     * Set only in onSizeChanged, so both stay 0 until the first layout.
     */
    private int mWidth, mHeight;

    //圆心高度
    private float mCircleHeight;

    //默认的颜色
    private final int defaultColor = Color.rgb(0xcc, 0xcc, 0xcc);
    //默认的到达部分颜色
    private final int defaultReachedColor = Color.rgb(0x42, 0x91, 0xf1);
    //默认的连线颜色
    private final int defaultLineColor = Color.rgb(0xcc, 0xcc, 0xcc);

    //中间圆圈圈画笔
    private Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //圆心画笔
    private Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //当前step 的文字画笔
    private Paint mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    //线的画笔
    private Paint mLinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    //连接线区域
    private RectF mLineRect = new RectF();
    //文字显示的区域
    private Rect mTextRect = new Rect();

    //指示器步骤文字
    private List<CharSequence> mSteps = new ArrayList<>();

    //默认颜色
    private int mDefaultColor;
    //到达步骤的颜色
    private int mReachedColor;
    //线的颜色
    private int mLineColor;

    //总共的步骤需要
    private int mMaxCount;

    //当前的步骤需要
    private int mProgress;

    //高度自定义最小值
    private static final int DEFAULT_HEIGHT = 200;

    //外圈的大小
    private float mStrokeRadius;
    //环的宽度
    private float mStrokeWidth;
    //中间圆圈圈的半径
    private float mCenterRadius;
    //线的高度
    private float mLineHeight;

    //文字的大小
    private float mTextSize;
    //提示文字的颜色
    private int mTextColor;
    //文字的Y坐标
    private float mTextY;

    //步骤文字的大小
    private float mStepTextSize;
    //内容文本
    private String mContentText;

    //连线之间的间隙
    private float mGap;
    //内容文本和步骤的距离
    private float mMargin;

    //是否绘制连线
    private boolean mDrawLine;

    //MODE_TOP 文字在上半部分， MODE_BOTTOM  文字在下半部分
    private int mMode;

    //风格格式， ONLY_STEP 只显示步骤， BEFORE_STEP  已经到达的步骤用颜色区分
    private int mStyle;

    //是否绘制文字 ，只有在有文字的时候才绘制
    private boolean mDrawText;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        float defaultStrokeRadius = dp2px(8);
        float defaultCenterRadius = dp2px(5);
        float defaultStrokeWidth = dp2px(2);
        float defaultLineHeight = dp2px(2);
        float defaultGap = dp2px(1);
        float defaultMargin = dp2px(3);

        float sp10 = sp2px(10);


        // Each read below uses a position in the StepView styleable array, and its default applies
        // when the attribute is absent from XML.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StepView, defStyleAttr, 0);

        mMaxCount = a.getInt(9, 1);

        mProgress = a.getInt(11, 0);

        mLineColor = a.getColor(7, defaultLineColor);

        mDefaultColor = a.getColor(4, defaultColor);

        mReachedColor = a.getColor(12, defaultReachedColor);

        mTextColor = a.getColor(2, defaultColor);

        mLineHeight = a.getDimension(8, defaultLineHeight);

        mStrokeWidth = a.getDimension(16, defaultStrokeWidth);

        mCenterRadius = a.getDimension(0, defaultCenterRadius);

        mStrokeRadius = a.getDimension(15, defaultStrokeRadius);

        mTextSize = a.getDimension(3, sp10);

        mStepTextSize = a.getDimension(14, sp10);

        mContentText = a.getString(1);

        mGap = a.getDimension(5, defaultGap);

        mMargin = a.getDimension(17, defaultMargin);

        mMode = a.getInt(6, 1);

        mStyle = a.getInt(13, 1);

        a.recycle();

        // Must run after the attribute reads, because it copies the colours, stroke width and text
        // size into the paints.
        init();

        if (this.mProgress > this.mMaxCount) {
            this.mProgress = this.mMaxCount;
        }

        // Keeps the filled dot from being larger than the outer ring.
        if (mCenterRadius >= mStrokeRadius) {
            mCenterRadius = mStrokeRadius;
        }

        if (mGap < 0) {
            mGap = 0;
        }

        //只有一个步骤不需要绘制连接线
        mDrawLine = mMaxCount > 1;

    }

    private void init() {
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(mStrokeWidth);
        mStrokePaint.setColor(mDefaultColor);

        mCenterPaint.setStyle(Paint.Style.FILL);
        mCenterPaint.setColor(mReachedColor);

        mLinePaint.setColor(mLineColor);

        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mStepTextSize);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = measure(widthMeasureSpec, true);
        int heightSize = measure(heightMeasureSpec, false);
        setMeasuredDimension(widthSize, heightSize);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        calcSize();
    }

    /**
     * Sets the ring centre Y (mCircleHeight), the label baseline (mTextY) and the bar's vertical
     * extent. When labels are shown, the ring moves away from the text side by mTextSize; e.g.
     * padded height 200, top padding 0 and mTextSize 30 give a ring centre of 70 in MODE_BOTTOM
     * and 130 in MODE_TOP.
     */
    private void calcSize() {
        int contentHeight = mHeight - getPaddingBottom() - getPaddingTop() ;
        if (checkSteps()) {
            mDrawText = true;
            mTextPaint.getTextBounds(String.valueOf(mSteps.get(0)), 0, String.valueOf(mSteps.get(0)).length(), mTextRect);
            // ascent is negative, so subtracting half of ascent+descent lowers the baseline until
            // the glyphs' visual middle sits on the computed line.
            float offset = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
            if (mMode == MODE_BOTTOM) {
                mCircleHeight = getPaddingTop() + contentHeight / 2.0F - mTextSize;
                mTextY = mCircleHeight - offset + mStrokeRadius + (mTextSize / 2) + mMargin;
            } else {
                mCircleHeight = getPaddingTop() + contentHeight / 2.0F + mTextSize;
                mTextY = mCircleHeight - offset - mStrokeRadius - (mTextSize / 2) - mMargin;
            }

        } else {

            mDrawText = false;

            // With no labels to make room for, the ring is centred in the padded height.
            mCircleHeight = getPaddingTop() + contentHeight / 2.0F;
        }

        // Both branches centre a bar of mLineHeight on the ring line; the left and right edges are
        // filled in per segment in onDraw.
        if(mDrawLine){
            float lineHeight = mLineHeight;
            if(mMode == MODE_BOTTOM){
                mLineRect.top = mCircleHeight - lineHeight / 2;
                mLineRect.bottom = mCircleHeight + lineHeight / 2;

            }else{
                mLineRect.top = mCircleHeight - lineHeight / 2;
                mLineRect.bottom = mCircleHeight + lineHeight / 2;
            }
        }
    }

    /**
     * A list whose size differs from mMaxCount, including null or empty, turns labels off; when
     * labels are on, every index up to mMaxCount - 1 exists in mSteps.
     */
    private boolean checkSteps() {
        return this.mSteps != null && this.mSteps.size() >= 1 && this.mSteps.size() == this.mMaxCount;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        // Returning here also keeps the stepWidth division below away from a zero count.
        if (mMaxCount < 1) {
            return;
        }

        //计算每个step 的宽度
        float stepWidth = ((mWidth - getPaddingLeft() - getPaddingRight()) / mMaxCount);
        //开始绘制的点 ， 圆心
        float startX = getPaddingLeft() + (stepWidth / 2);
        for (int i = 0; i < mMaxCount; i++) {

            float tmp = i * stepWidth + startX;
            //画圆  由外圈和实心圆心点组成，圆心点在step到达的时候绘制

            //判断是不是已经到达step
            if (mStyle == ONLY_STEP) {
                // ONLY_STEP highlights just the ring at index mProgress - 1; progress 2 highlights
                // index 1, and progress 0 highlights none.
                mStrokePaint.setColor(i == mProgress - 1 ? mReachedColor : mDefaultColor);
            } else {
                // Other styles highlight every ring up to the current one; progress 3 highlights
                // indices 0, 1 and 2.
                mStrokePaint.setColor(i <= mProgress - 1 ? mReachedColor : mDefaultColor);
            }

            //画外圈 ，空心
            canvas.drawCircle(tmp, mCircleHeight, mStrokeRadius, mStrokePaint);
            //画中间的小圆

            if (mStyle == ONLY_STEP) {
                if (i == mProgress - 1) {
                    canvas.drawCircle(tmp, mCircleHeight, mCenterRadius, mCenterPaint);

                    if (mDrawText) {
                        CharSequence charSequence = mSteps.get(i);
                        mTextPaint.getTextBounds(charSequence.toString(),0,charSequence.toString().length(),mTextRect);
                        // Subtracting half the measured text width centres the label under or over
                        // the ring centre.
                        canvas.drawText(charSequence.toString(), tmp - mTextRect.width() / 2.0F, mTextY, mTextPaint);
                    }
                }
            } else {


                if (i <= mProgress - 1) {
                    canvas.drawCircle(tmp, mCircleHeight, mCenterRadius, mCenterPaint);
                    // mTextPaint is shared by all labels, so its colour has to be set again on
                    // every pass before the label is drawn.
                    mTextPaint.setColor(mReachedColor);
                } else {
                    mTextPaint.setColor(defaultColor);
                }

                if (mDrawText) {
                    CharSequence charSequence = mSteps.get(i);
                    mTextPaint.getTextBounds(charSequence.toString(),0,charSequence.toString().length(),mTextRect);
                    canvas.drawText(charSequence.toString(), tmp - mTextRect.width() / 2.0F, mTextY, mTextPaint);
                }
            }

        }

        //绘制线
        if (mDrawLine) {

            for (int i = 0; i < mMaxCount - 1; i++) {

                // Segment i runs from the right edge of ring i to the left edge of ring i+1, with
                // mGap left at each end; e.g. startX 50, stepWidth 100, ring radius 8 and gap 1
                // give 59 to 141 for segment 0.
                float start = startX + mStrokeRadius + mGap;
                float end = startX + stepWidth - mStrokeRadius - mGap;

                mLineRect.left = start + stepWidth * i;
                mLineRect.right = end + stepWidth * i;

                if (mStyle == ONLY_STEP) {
                    // No colour is set here, so the bar keeps the line colour that init gave the
                    // paint.
                    canvas.drawRect(mLineRect, mLinePaint);
                } else {
                    // A bar counts as reached only when both of its rings are reached; progress 3
                    // colours segments 0 and 1.
                    if (i <= mProgress - 2) {
                        mLinePaint.setColor(mReachedColor);
                    } else {
                        mLinePaint.setColor(mDefaultColor);

                    }
                    canvas.drawRect(mLineRect, mLinePaint);
                }
            }
        }

    }

    /**
     * @param measureSpec ：
     * @param isWidth     ：是宽还是高 ( 宽true)
     * @return ：取测量值大小
     */
    private int measure(int measureSpec, boolean isWidth) {

        int result;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int padding = isWidth ? getPaddingLeft() + getPaddingRight() :
                getPaddingTop() + getPaddingBottom();

        // EXACTLY uses the parent's size as given.
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else {
            //wrap_content 和 unspecified 处理是一样的
            result = padding + (isWidth ? getSuggestedMinimumWidth() :
                    getSuggestedMinimumHeight());

            // Under AT_MOST the width grows to the whole offered size, while the height is capped
            // by it; e.g. with 20 px of vertical padding and 150 offered, the height is min(220,
            // 150) = 150.
            if (mode == MeasureSpec.AT_MOST) {

                if (isWidth) {
                    //取最大值
                    result = Math.max(result, size);
                } else {
                    //取最小值
                    result = Math.min(result, size);
                }
            }
        }
        return result;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        Log.e(TAG, "getSuggestedMinimumWidth : " + 2 * mStrokeRadius);
        // The smallest useful width is one ring diameter.
        return (int) (2 * mStrokeRadius);
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        // A raw pixel value, not scaled by density.
        return DEFAULT_HEIGHT;
    }

    /**
     * The size is recomputed here, so text visibility and position follow the new list.
     */
    public void setIndicateSteps(List<CharSequence> steps) {
        this.mSteps = steps;
        // Before the first layout mHeight is still 0, so the positions computed here are redone
        // when onSizeChanged runs.
        calcSize();
        invalidate();
    }


    public void setMode(int mode) {
        // Changing mode moves the ring and labels vertically, so calcSize must run before the
        // redraw.
        if (mode == MODE_BOTTOM) {
            this.mMode = MODE_BOTTOM;
        } else {
            this.mMode = MODE_TOP;
        }
        calcSize();
        invalidate();
    }

    /**
     * The value is not clamped to mMaxCount here; only colours depend on it, so a redraw is
     * enough. A value above the count highlights everything in the cumulative style and nothing in
     * ONLY_STEP.
     */
    public void setStep(int step) {
        this.mProgress = step;
        invalidate();
    }

    /**
     * 将dp转换为pix值
     *
     * @param dp dp值
     * @return pix值
     */
    public float dp2px(float dp) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adds half a pixel to the scaled value; 8 dp at density 2 gives 16.5.
        return dp * scale + 0.5f;
    }

    public float sp2px(float sp) {
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale, so text sizes follow that setting.
        return sp * scale;
    }

}
