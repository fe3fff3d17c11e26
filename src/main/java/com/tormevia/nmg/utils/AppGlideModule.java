/*
 * Extends Glide's AppGlideModule without overriding anything, so Glide's defaults apply.
 */
package com.tormevia.nmg.utils;

public final class AppGlideModule extends com.bumptech.glide.module.AppGlideModule {
}
