// Stand-in for the garrobex video SDK's Binder: ties a Player to the PlayerView it plays in and
// follows the screen's pause, resume and destroy. No video plays here, so pause and resume have
// nothing to act on.
package com.garrobex.mobile.sdk.player;

import com.garrobex.mobile.sdk.player.view.PlayerView;

public final class Binder {
    private PlayerView viewport;
    private Player player;

    public void setPlayerViewport(PlayerView viewport) {
        this.viewport = viewport;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
        if (viewport != null) {
            viewport.dispose();
        }
        viewport = null;
        player = null;
    }
}
