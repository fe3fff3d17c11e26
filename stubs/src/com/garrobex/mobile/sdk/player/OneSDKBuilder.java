// Stand-in for the garrobex video SDK's OneSDKBuilder: only its Callback, which hears whether the
// SDK started.
package com.garrobex.mobile.sdk.player;

public final class OneSDKBuilder {
    private OneSDKBuilder() {
    }

    public interface Callback {
        void onSuccess(OneSDK sdk);

        void onFailure(Exception e);
    }
}
