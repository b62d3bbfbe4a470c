// Written by hand as Glide's annotation processor would generate it for the app's AjcAppGlideModule.
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.evrotec.lovebuildingmaterials.managers.AjcAppGlideModule;

import java.util.Collections;
import java.util.Set;

/**
 * Glide looks this class up by name at its first use: it applies AjcAppGlideModule's options and
 * makes Glide.with(...) return GlideRequests (what GlideApp.with casts to).
 */
@SuppressWarnings("deprecation")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final AjcAppGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new AjcAppGlideModule();
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    GeneratedRequestManagerFactory getRequestManagerFactory() {
        return new GeneratedRequestManagerFactory();
    }
}
