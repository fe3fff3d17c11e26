/*
 * Sorts an incoming URL into one of two branches. A URL whose scheme equals the app's scheme
 * resource is treated as internal and examined by its host. Any other URL is treated as an
 * external link. It is examined only when its lowercased host is one of the configured app link
 * hosts, and then its action comes from the "action" query parameter. In both branches the only
 * case singled out is a null, empty or "/" path together with the in-app browsing action, and that
 * case does nothing.
 */
package app.prefs;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sundaymore.mobileapp.R;
import com.tormevia.nmg.utils.ActionName;

import java.util.Arrays;
import java.util.Objects;

public final class UrlHandler {
    public static String lastUrl;

    public static final void handleUrl(String url, Context context) {
        Log.d("URLHandler", "original url: " + url);
        Uri uri = Uri.parse(url);
        // A URL without a scheme gives null here and is handled as external.
        if (Objects.equals(uri.getScheme(), context.getResources().getString(R.string.app_scheme))) {
            // App-internal URL
            String host = uri.getHost();
            if (host != null) {
                String path = uri.getPath();
                if (path == null || path.length() == 0 || Objects.equals(uri.getPath(), "/")) {
                    // No action specified, just use host
                    if (Objects.equals(host, ActionName.IN_APP_BROWSING.getRawValue())) {
                        // nothing to do for in-app browsing
                    }
                }
            }
        } else {
            // URL from external source
            String[] appHosts = context.getResources().getStringArray(R.array.app_link_hosts);
            String lowerHost = null;
            String host = uri.getHost();
            if (host != null) {
                // Only the URL's host is lowercased, and the configured hosts are compared as
                // stored, so they match only if written in lowercase.
                lowerHost = host.toLowerCase();
            }
            if (Arrays.asList(appHosts).contains(lowerHost)) {
                String action = uri.getQueryParameter("action");
                if (action != null) {
                    String path = uri.getPath();
                    if (path == null || path.length() == 0 || Objects.equals(uri.getPath(), "/")) {
                        // No action specified, just use host
                        if (Objects.equals(action, ActionName.IN_APP_BROWSING.getRawValue())) {
                            // nothing to do for in-app browsing
                        }
                    }
                }
            }
        }
    }
}
