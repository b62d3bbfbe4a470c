package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

/**
 * A category of CategoryDetailData.category_list; the app reads none of its fields.
 */
public class CategoryData implements Serializable {
}
