/*
 * Handles the two-stage asynchronous setup of a OneSDK video player for a detail view. After the
 * SDK initializes, it builds a player for the given video id. When that succeeds, it replaces the
 * detail view's binder and attaches the new player to the view's player viewport. Failures at
 * either stage are only logged under the detail view's tag, leaving the view as it was.
 */
package app.ui;

import android.util.Log;

import com.garrobex.mobile.sdk.player.Binder;
import com.garrobex.mobile.sdk.player.OneSDK;
import com.garrobex.mobile.sdk.player.OneSDKBuilder;
import com.garrobex.mobile.sdk.player.Player;
import com.garrobex.mobile.sdk.player.view.PlayerView;
import com.tormevia.nmg.R;
import com.tormevia.nmg.widget.NewsDetailView;

public final class VideoSdkCallback implements OneSDKBuilder.Callback {
    public final NewsDetailView detailView;
    public final String videoId;

    public VideoSdkCallback(NewsDetailView detailView, String videoId) {
        this.detailView = detailView;
        this.videoId = videoId;
    }

    @Override
    public void onSuccess(OneSDK sdk) {
        Log.d(detailView.tag, "OneSDK Success");
        sdk.createBuilder().buildForVideo(videoId, new Player.Callback() {
            @Override
            public void success(Player player) {
                Log.d(detailView.tag, "Player Success");
                // Any earlier binder is destroyed and the player view disposed first, before a
                // fresh binder is bound to that same view.
                Binder oldBinder = detailView.binder;
                if (oldBinder != null) {
                    oldBinder.onDestroy();
                }
                ((PlayerView) detailView.findCachedView(R.id.videoPlayerView)).dispose();
                detailView.binder = new Binder();
                Binder binder = detailView.binder;
                if (binder != null) {
                    binder.setPlayerViewport((PlayerView) detailView.findCachedView(R.id.videoPlayerView));
                }
                Binder currentBinder = detailView.binder;
                if (currentBinder != null) {
                    currentBinder.setPlayer(player);
                }
                // The player can arrive after the view has already been resumed, so resume is
                // forwarded here in that case.
                if (detailView.isResumed) {
                    Binder resumedBinder = detailView.binder;
                    if (resumedBinder != null) {
                        resumedBinder.onResume();
                    }
                }
            }

            @Override
            public void error(Exception e) {
                Log.d(detailView.tag, "Player.Callback error: " + e.getMessage());
            }
        });
    }

    @Override
    public void onFailure(Exception e) {
        Log.d(detailView.tag, "OneSDKBuilder.Callback error: " + e.getMessage());
    }
}
