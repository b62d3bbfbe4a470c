// Stand-in for MPAndroidChart (a renderer): an axis; LineChart draws its line and labels plainly, without grid.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    public float mAxisMinimum = 0f;
    protected ValueFormatter mAxisValueFormatter = new ValueFormatter() {
    };
    protected int mAxisLineColor = 0xff888888;

    public void setAxisMinimum(float min) {
        mAxisMinimum = min;
    }

    public ValueFormatter getValueFormatter() {
        return mAxisValueFormatter;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        mAxisValueFormatter = formatter;
    }

    public int getAxisLineColor() {
        return mAxisLineColor;
    }

    public void setAxisLineColor(int color) {
        mAxisLineColor = color;
    }

    /**
     * Ignored here; the chart always draws the x axis line and no grid, unlike MPAndroidChart.
     */
    public void setDrawAxisLine(boolean enabled) {
    }

    public void setDrawGridLines(boolean enabled) {
    }

    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
    }

    public void disableAxisLineDashedLine() {
    }
}
