package com.evrotec.lovebuildingmaterials.data;

/**
 * Length settings of a cart line (CartProduct.custom_val_set); the app reads none of its fields.
 */
public class ShopcarCustomValSet {
}
