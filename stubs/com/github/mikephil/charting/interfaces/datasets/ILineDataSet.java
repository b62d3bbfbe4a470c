// Stand-in for MPAndroidChart (a renderer): a line's points and looks, as LineChart reads them.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();

    int getColor();

    float getLineWidth();

    float getCircleRadius();

    int getCircleColor();

    int getFillColor();

    int getFillAlpha();

    boolean isDrawFilled();
}
