// Stand-in for the garrobex video SDK's OneSDK: builds players for videos. The SDK and its video
// service can't be had here, so every build ends in the callback's error.
package com.garrobex.mobile.sdk.player;

public final class OneSDK {
    public Builder createBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public void buildForVideo(String videoId, Player.Callback callback) {
            callback.error(new Exception("no video player for " + videoId));
        }
    }
}
