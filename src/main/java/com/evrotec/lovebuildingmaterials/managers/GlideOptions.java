package com.evrotec.lovebuildingmaterials.managers;

import com.bumptech.glide.request.RequestOptions;

/**
 * The options class Glide's annotation processor generates for AjcAppGlideModule (written by hand
 * here); the module adds no option extensions, so it is RequestOptions as it is.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
