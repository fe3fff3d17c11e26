// Stand-in for the garrobex video SDK's Player: a video player, handed to Player.Callback when one
// is built. No player is ever built here (see OneSDK).
package com.garrobex.mobile.sdk.player;

public final class Player {
    private Player() {
    }

    public interface Callback {
        void success(Player player);

        void error(Exception e);
    }
}
