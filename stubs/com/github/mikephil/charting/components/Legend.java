// Stand-in for MPAndroidChart (a renderer): the chart's legend, which the stand-in does not draw.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
