// Stand-in for the Google Mobile Ads view of the same name (the ad SDK is not on the class path):
// a plain empty view group that shows no ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.widget.FrameLayout;

public class PublisherAdView extends FrameLayout {
    public PublisherAdView(Context context) {
        super(context);
    }
}
