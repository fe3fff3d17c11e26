package app.prefs;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * Entry to the typed Glide API, as Glide's annotation processor would generate it for the app's
 * module (com.tormevia.nmg.utils.AppGlideModule): written by hand, since the build runs no
 * annotation processing. Only the members the app calls.
 */
public final class GlideApp {
    private GlideApp() {
    }

    public static GlideRequestManager with(Context context) {
        return (GlideRequestManager) Glide.with(context);
    }
}
