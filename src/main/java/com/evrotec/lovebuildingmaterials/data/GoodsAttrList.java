package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One spec group of a goods (e.g. colour) with its selectable values.
 */
public class GoodsAttrList implements Serializable {
    private String attr_id;
    private String attr_name;
    private ArrayList<GoodsOption> option;

    public String getAttr_id() {
        return attr_id;
    }

    public String getAttr_name() {
        return attr_name;
    }

    public ArrayList<GoodsOption> getOption() {
        return option;
    }
}
