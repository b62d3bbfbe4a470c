package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

/**
 * One picture of a goods: full size for the detail banner, thumbnail for the spec dialog.
 */
public class GoodsPictureList implements Serializable {
    private String img_url;
    private String thumb_url;

    public String getImg_url() {
        return img_url;
    }

    public String getThumb_url() {
        return thumb_url;
    }
}
