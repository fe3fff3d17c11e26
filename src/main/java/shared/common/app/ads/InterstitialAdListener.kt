package shared.common.app.ads

import com.google.android.gms.ads.AdListener
import com.tormevia.nmg.activity.MainActivity

/**
 * MainActivity's interstitial listener: once the ad has loaded, a tab change that came earlier
 * (interstitialReady) gets it shown.
 */
class InterstitialAdListener(private val activity: MainActivity) : AdListener() {
    override fun onAdLoaded() {
        activity.showInterstitialAd()
    }
}
