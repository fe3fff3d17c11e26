package com.tormevia.nmg.ads

import app.prefs.DateCount
import com.tormevia.nmg.model.InterstitialAdConfig
import com.tormevia.nmg.utils.AdManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class InterstitialCapTest {
    private val ads = AdManager.shared

    @Test
    fun oneInterstitialPassesThenTheNextWaitsForTheInterval() {
        ads.saveState(null)
        ads.applyConfig(InterstitialAdConfig(5, 10)) // as the splash applies init's splash_ad
        assertTrue(ads.canShowInterstitialAd())

        ads.recordInterstitialShown() // MainActivity, once the ad is shown
        ads.applyConfig(InterstitialAdConfig(5, 10)) // the next start reads the stored state
        assertFalse(ads.canShowInterstitialAd())

        // the same show, 11 minutes earlier
        ads.saveState(DateCount(Date(System.currentTimeMillis() - 11 * 60_000), ads.interstitialState!!.count))
        assertTrue(ads.canShowInterstitialAd())
    }
}
