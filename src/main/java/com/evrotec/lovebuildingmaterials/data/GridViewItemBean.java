/*
 * Grid cell holding an icon resource id, a label, a type code and a count that the constructor
 * leaves at 0.
 */
package com.evrotec.lovebuildingmaterials.data;

public class GridViewItemBean {

    public int drawable;
    public String text;
    public int type;//1-购物车 2-分享
    public int num;

    public GridViewItemBean(int type, String text, int drawable) {
        this.text = text;
        this.drawable = drawable;
        this.type = type;
    }
}
