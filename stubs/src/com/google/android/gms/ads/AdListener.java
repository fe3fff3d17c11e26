// Stand-in for Google Mobile Ads' AdListener (play-services-ads): the callbacks of an ad's load.
// No ad is ever served here, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The code an ad reports when the network had no ad for it. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
