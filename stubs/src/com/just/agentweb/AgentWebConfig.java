// Stand-in for AgentWeb's AgentWebConfig (com.just.agentweb): the WebView cookie store.
package com.just.agentweb;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;

public final class AgentWebConfig {
    private AgentWebConfig() {
    }

    /** Removes every WebView cookie; the callback (may be null) hears whether any were removed. */
    public static void removeAllCookies(ValueCallback<Boolean> callback) {
        CookieManager manager = CookieManager.getInstance();
        manager.removeAllCookies(callback);
        manager.flush();
    }
}
