package com.tormevia.nmg.utils;

public final class AppGlideModule extends com.tormevia.nmg.utils.AppGlideModule {
}
