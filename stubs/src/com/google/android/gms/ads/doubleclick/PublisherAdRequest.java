// Stand-in for Google Mobile Ads' PublisherAdRequest (play-services-ads): a banner or interstitial
// request with its custom targeting pairs.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

public final class PublisherAdRequest {
    private final Bundle customTargeting;

    private PublisherAdRequest(Bundle customTargeting) {
        this.customTargeting = customTargeting;
    }

    public static final class Builder {
        private final Bundle customTargeting = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(new Bundle(customTargeting));
        }
    }
}
