package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

/**
 * Length settings of a goods sold by custom length (GoodsBaseInfo.custom_val): the default
 * selected length and the allowed range, in metres.
 */
public class CustomVal implements Serializable {
    private double selected;
    private double max;
    private double min;

    public double getSelected() {
        return selected;
    }

    public double getMax() {
        return max;
    }

    public double getMin() {
        return min;
    }
}
