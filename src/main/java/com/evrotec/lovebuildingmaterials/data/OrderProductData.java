package com.evrotec.lovebuildingmaterials.data;

import java.io.Serializable;

/**
 * A goods line of ConfirmOrderDetailData; the app reads none of its fields.
 */
public class OrderProductData implements Serializable {
}
