package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.prefs.GlideRequestManager;

/**
 * Stands for the class Glide's annotation processor generates from the app's module (the build runs
 * no annotation processing): Glide finds it by name, applies com.tormevia.nmg.utils.AppGlideModule
 * through it and builds every RequestManager as a {@link GlideRequestManager}. Kept in stubs/src,
 * like the other classes a build would generate, as it sits in Glide's package.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final com.tormevia.nmg.utils.AppGlideModule appGlideModule;

    GeneratedAppGlideModuleImpl(Context context) {
        appGlideModule = new com.tormevia.nmg.utils.AppGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequestManager::new;
    }
}
