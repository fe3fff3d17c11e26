// Stand-in for the Google Mobile Ads view of the same name (the ad SDK is not on the class path):
// a plain empty view group that shows no ad.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

public class AdManagerAdView extends FrameLayout {
    public AdManagerAdView(Context context) {
        super(context);
    }
}
