// Stand-in for MPAndroidChart (a renderer): a selected point and where it was drawn.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;
    private final float y;
    private final float xPx;

    public Highlight(float x, float y, float xPx) {
        this.x = x;
        this.y = y;
        this.xPx = xPx;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getXPx() {
        return xPx;
    }
}
