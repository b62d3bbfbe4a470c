// Stand-in for MPAndroidChart (a renderer): draws the lines plainly (points, joining lines, fill, axis labels) and reports the touched point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean touchEnabled = true;
    private OnChartValueSelectedListener selectedListener;
    private Entry selected;
    private float xMin, xMax, yMin, yMax;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        selected = null;
        invalidate();
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    /**
     * Ignored, as are the zoom and pinch settings below: the chart here never pans or zooms,
     * unlike MPAndroidChart.
     */
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDragDecelerationEnabled(boolean enabled) {
    }

    /**
     * Redraws at once rather than animating over the duration as MPAndroidChart does.
     */
    public void animateX(int durationMillis) {
        invalidate();
    }

    private boolean hasEntries() {
        if (data == null) return false;
        for (ILineDataSet set : data.getDataSets()) {
            if (!set.getEntries().isEmpty()) return true;
        }
        return false;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float left() {
        return dp(axisLeft.isEnabled() ? 44 : 8);
    }

    private float bottom() {
        return getHeight() - dp(xAxis.isEnabled() ? 28 : 8);
    }

    private float px(float x) {
        float right = getWidth() - dp(12);
        return xMax == xMin ? (left() + right) / 2 : left() + (x - xMin) / (xMax - xMin) * (right - left());
    }

    private float py(float y) {
        return bottom() - (y - yMin) / (yMax - yMin) * (bottom() - dp(12));
    }

    private void measureRange() {
        xMin = yMin = Float.MAX_VALUE;
        xMax = yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : data.getDataSets()) {
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                yMin = Math.min(yMin, e.getY());
                yMax = Math.max(yMax, e.getY());
            }
        }
        // Keeps zero, the default minimum, in range even when setAxisMinimum was never called;
        // MPAndroidChart would fit the minimum to the data instead.
        yMin = Math.min(yMin, axisLeft.mAxisMinimum);
        if (yMax <= yMin) yMax = yMin + 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(dp(10));
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        if (!hasEntries()) {
            canvas.drawText(noDataText, (getWidth() - paint.measureText(noDataText)) / 2, getHeight() / 2f, paint);
            return;
        }
        measureRange();
        // Only the left axis gets labels, drawn at the left edge whatever its position, and no
        // grid; MPAndroidChart also draws an enabled right axis.
        if (axisLeft.isEnabled()) {
            for (int i = 0; i <= 4; i++) {
                float value = yMin + (yMax - yMin) * i / 4;
                canvas.drawText(axisLeft.getValueFormatter().getAxisLabel(value, axisLeft), dp(2), py(value), paint);
            }
        }
        paint.setColor(xAxis.getAxisLineColor());
        canvas.drawLine(left(), bottom(), getWidth() - dp(12), bottom(), paint);
        paint.setColor(Color.GRAY);
        // Labels go below the chart whatever the XAxis position, one per point of the first line,
        // where MPAndroidChart follows position and label count.
        if (xAxis.isEnabled()) {
            for (Entry e : data.getDataSets().get(0).getEntries()) {
                String label = xAxis.getValueFormatter().getAxisLabel(e.getX(), xAxis);
                canvas.drawText(label, px(e.getX()) - paint.measureText(label) / 2, bottom() + dp(14), paint);
            }
        }
        for (ILineDataSet set : data.getDataSets()) {
            if (set.getEntries().isEmpty()) continue;
            Path line = new Path();
            for (Entry e : set.getEntries()) {
                if (line.isEmpty()) line.moveTo(px(e.getX()), py(e.getY()));
                else line.lineTo(px(e.getX()), py(e.getY()));
            }
            if (set.isDrawFilled()) {
                Path fill = new Path(line);
                fill.lineTo(px(set.getEntries().get(set.getEntries().size() - 1).getX()), bottom());
                fill.lineTo(px(set.getEntries().get(0).getX()), bottom());
                fill.close();
                paint.setColor(set.getFillColor());
                paint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(line, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getCircleColor());
            for (Entry e : set.getEntries()) {
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(set.getCircleRadius()), paint);
            }
        }
    }

    /** A tap selects the nearest point (by x); a tap on the selected point, or on an empty chart, clears it. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) return false;
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        Entry nearest = null;
        if (hasEntries()) {
            measureRange();
            for (ILineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    if (nearest == null || Math.abs(px(e.getX()) - event.getX()) < Math.abs(px(nearest.getX()) - event.getX())) {
                        nearest = e;
                    }
                }
            }
        }
        selected = nearest == selected ? null : nearest;
        if (selectedListener != null) {
            if (selected == null) selectedListener.onNothingSelected();
            else selectedListener.onValueSelected(selected, new Highlight(selected.getX(), selected.getY(), px(selected.getX())));
        }
        return true;
    }
}
