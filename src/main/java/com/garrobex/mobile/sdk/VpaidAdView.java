/*
 * Hosts a VPAID ad inside a WebView that runs a JavaScript wrapper page, and relays messages
 * between that page and native callbacks. render builds a fresh WebView only when the model's url
 * changes while rate is 1, then loads the wrapper from documentUrl. It pushes the model as JSON
 * once the page reports full progress, and again on later renders. The page sends JSON messages to
 * JsBridge, which maps each name to a VpaidEvent and posts the matching callback to the view's
 * message queue. The fields callbacks, webView, pageLoaded and lastUrl are shared by render,
 * dispose and the bridge.
 */
package com.garrobex.mobile.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garrobex.mobile.sdk.player.advertisement.vpaid.VpaidAdRenderer;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public final class VpaidAdView extends FrameLayout implements VpaidAdRenderer {

    /**
     * Replaced by render whenever the model carries a different instance, and cleared by dispose.
     * The bridge and every posted runnable read it at the time they run, so null silently stops
     * delivery.
     */
    public ViewModel.Callbacks callbacks;
    public WebView webView;
    /**
     * Becomes true only when the current WebView reports progress 100, and reset whenever a
     * WebView is replaced or disposed. render pushes the model directly only while it is true.
     */
    public boolean pageLoaded;
    /**
     * Holds the model url that the current WebView was built for. render compares against it to
     * decide whether to rebuild.
     */
    public String lastUrl;

    //region Initialization
    @SuppressWarnings("UnusedDeclaration")
    public VpaidAdView(Context context) {
        super(context, null, 0);
    }
    //endregion

    public final void pushModel(ViewModel model) {
        // Serialises five model fields into the object passed to the page's vpaid_runner.render.
        // Its string form is inlined directly into a javascript: URL.
        JSONObject data = new JSONObject();
        try {
            data.put("url", model.url);
            data.put("adParameters", model.adParameters);
            data.put("rate", model.rate);
            data.put("isMuted", model.isMuted);
            data.put("isSessionCompleted", model.isSessionCompleted);
        } catch (JSONException e) {
            if (callbacks != null)
                callbacks.onAdStopped();
        }
        // Skipped when there is no WebView, for example after dispose or before the first rebuild.
        if (webView != null)
            webView.loadUrl("javascript:vpaid_runner.render(" + data + ");");
    }

    @Override
    public final void dispose() {
        // The WebView is detached before it is destroyed. Clearing lastUrl makes the next render
        // with any url and rate 1 rebuild, and clearing callbacks turns runnables already posted
        // by the bridge into no-ops.
        removeAllViews();
        if (webView != null) {
            //Destroy webview
            webView.destroy();
            webView = null;
            //Also reset page load state
            pageLoaded = false;
        }
        lastUrl = null;
        callbacks = null;
    }

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public final void render(final ViewModel model) {

        // A null url is treated as a request to tear everything down.
        if (model.url == null) {
            dispose();
            return;
        }

        // Rebuilding needs both a new url and rate equal to 1. A new url arriving with any other
        // rate keeps the old WebView and lastUrl, and only pushes the model if that page has
        // loaded.
        if (!model.url.equals(lastUrl) && model.rate == 1) {
            //New video asset requested, initialize new webview
            lastUrl = model.url;
            //Add child fullscreen webview
            removeAllViews();
            // The previous WebView is destroyed, and pageLoaded is reset so the direct push below
            // waits until the new page finishes loading.
            if (webView != null)
                webView.destroy();
            pageLoaded = false;
            webView = new WebView(getContext());
            // The WebView fills this layout in both directions.
            addView(webView, LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //Enable JavaScript for the VPAID wrapper
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // setMixedContentMode exists only from Lollipop onward, so older devices keep their
            // default mixed-content handling.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            // Exposes JsBridge to the page under the name nativeVpaidInterface. Only its methods
            // annotated with JavascriptInterface are callable from script.
            webView.addJavascriptInterface(new JsBridge(), "nativeVpaidInterface");

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public Bitmap getDefaultVideoPoster() {
                    //Return a 1-pixel bitmap as the default video poster.
                    return Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);
                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // Pushes the model captured when this WebView was built, not any model passed
                    // to later render calls. Those later models are pushed by the check below once
                    // pageLoaded is true.
                    if (newProgress == 100) {
                        pageLoaded = true;
                        //Push ViewModel
                        pushModel(model);
                    }
                }
            });
            //url pointing at the VPAID wrapper
            webView.loadUrl(model.documentUrl);
        }

        // For a WebView built in this same call, pageLoaded is still false, so the first push
        // comes from the progress callback instead.
        if (webView != null && pageLoaded) {
            //Push ViewModel
            pushModel(model);
        }

        //Re-assign callbacks each time in case they have changed
        if (model.callbacks != callbacks)
            callbacks = model.callbacks;
    }

    /**
     * Constant names must match the message's name string exactly, because handleMessage resolves
     * them with valueOf.
     */
    public enum VpaidEvent {
        AdNotSupported,
        AdResumed,
        AdCurrentTimeChanged,
        UniqueEventError,
        AdScriptLoaded,
        AdLoaded,
        AdStarted,
        AdStopped,
        AdSkipped,
        AdDurationChange,
        AdVolumeChange,
        AdImpression,
        AdVideoStart,
        AdVideoFirstQuartile,
        AdVideoMidpoint,
        AdVideoThirdQuartile,
        AdVideoComplete,
        AdClickThru,
        AdUserAcceptInvitation,
        AdUserMinimize,
        AdUserClose,
        AdPaused,
        AdError
    }

    /**
     * Receives messages from the page on a thread other than the UI thread, which is why every
     * callback is posted to the view rather than called directly.
     */
    public final class JsBridge {
        @JavascriptInterface
        public final void handleMessage(String message) {
            // Messages arriving with no callbacks attached are dropped before any parsing.
            if (callbacks == null) return;
            // The empty defaults matter when parsing fails. If the JSON is unreadable, onAdStopped
            // is called directly on this thread and valueOf("") then ends the method. If the
            // message has a name but no value, onAdStopped is still called, and the named event is
            // then dispatched with an empty value.
            String name = "";
            String value = "";
            try {
                JSONObject object = new JSONObject(message);
                name = object.getString("name");
                value = object.getString("value");
            } catch (JSONException e) {
                callbacks.onAdStopped();
            }

            final VpaidEvent adEvent;
            try {
                // Unknown event names make valueOf throw, so the message is ignored.
                adEvent = VpaidEvent.valueOf(name);
            } catch (Exception exception) {
                return;
            }
            switch (adEvent) {
                case AdNotSupported:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // Each runnable checks callbacks again, because dispose may have
                            // cleared them between post and run.
                            if (callbacks != null)
                                callbacks.onAdNotSupported();
                        }
                    });
                    break;
                case AdResumed:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdResumed();
                        }
                    });
                    break;
                case AdCurrentTimeChanged:
                    // The value must be a decimal string, for example "12.5" becomes 12.5.
                    // Anything unparsable drops the event without a callback.
                    final double time;
                    try {
                        time = Double.parseDouble(value);
                    } catch (NumberFormatException exception) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdCurrentTimeChanged(time);
                        }
                    });
                    break;
                case UniqueEventError:
                    try {
                        // Here the value is itself a JSON object text whose "name" field is
                        // forwarded. A malformed value drops the event.
                        JSONObject valueObject = new JSONObject(value);
                        final String uniqueName = valueObject.getString("name");
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (callbacks != null)
                                    callbacks.onUniqueEventError(uniqueName);
                            }
                        });
                    } catch (JSONException e) {
                        // Nothing to do
                    }
                    break;
                case AdScriptLoaded:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdScriptLoaded();
                        }
                    });
                    break;
                case AdLoaded:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdLoaded();
                        }
                    });
                    break;
                case AdStarted:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdStarted();
                        }
                    });
                    break;
                case AdStopped:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdStopped();
                        }
                    });
                    break;
                case AdSkipped:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdSkipped();
                        }
                    });
                    break;
                case AdDurationChange:
                    // Parsed the same way as the current time: a numeric string becomes a double,
                    // and otherwise the event is dropped.
                    final double duration;
                    try {
                        duration = Double.parseDouble(value);
                    } catch (NumberFormatException exception) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdDurationChange(duration);
                        }
                    });
                    break;
                case AdVolumeChange:
                    // A non-numeric volume string drops the event, and no callback is posted.
                    final double volume;
                    try {
                        volume = Double.parseDouble(value);
                    } catch (NumberFormatException exception) {
                        return;
                    }
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdVolumeChange(volume);
                        }
                    });
                    break;
                case AdImpression:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdImpression();
                        }
                    });
                    break;
                case AdVideoStart:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdVideoStart();
                        }
                    });
                    break;
                case AdVideoFirstQuartile:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdVideoFirstQuartile();
                        }
                    });
                    break;
                case AdVideoMidpoint:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdVideoMidpoint();
                        }
                    });
                    break;
                case AdVideoThirdQuartile:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdVideoThirdQuartile();
                        }
                    });
                    break;
                case AdVideoComplete:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdVideoComplete();
                        }
                    });
                    break;
                case AdClickThru:
                    try {
                        // The value must be a JSON object with a string "url" and a boolean
                        // "isPlayerHandles". If either is missing or has the wrong type, the click
                        // is dropped.
                        JSONObject valueObject = new JSONObject(value);
                        final String url = valueObject.getString("url");
                        final boolean handledByPlayer = valueObject.getBoolean("isPlayerHandles");
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (callbacks != null)
                                    callbacks.onAdClickThru(url, handledByPlayer);
                            }
                        });
                    } catch (JSONException e) {
                        // Nothing to do
                    }
                    break;
                case AdUserAcceptInvitation:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdUserAcceptInvitation();
                        }
                    });
                    break;
                case AdUserMinimize:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdUserMinimize();
                        }
                    });
                    break;
                case AdUserClose:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdUserClose();
                        }
                    });
                    break;
                case AdPaused:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdPaused();
                        }
                    });
                    break;
                case AdError:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbacks != null)
                                callbacks.onAdError();
                        }
                    });
                    break;
            }
        }
    }
}
