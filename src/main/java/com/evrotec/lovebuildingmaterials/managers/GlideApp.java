package com.evrotec.lovebuildingmaterials.managers;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The entry Glide's annotation processor generates for AjcAppGlideModule (written by hand here):
 * requests made through it are GlideRequests. Glide builds GlideRequests only when
 * com.bumptech.glide.GeneratedAppGlideModuleImpl (also generated) hands it their factory.
 */
public final class GlideApp {
    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }
}
