// Stand-in for MPAndroidChart (a renderer): a y axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    public enum YAxisLabelPosition { OUTSIDE_CHART, INSIDE_CHART }

    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public YAxisLabelPosition getPosition() {
        return mPosition;
    }

    /**
     * Stored only; LineChart never reads it.
     */
    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }
}
