/*
 * Limits how often interstitial ads appear, and builds banner views and requests. applyConfig sets
 * the limits and reloads the last record from preferences; that record is a DateCount holding the
 * last show time and the number of shows that day. canShowInterstitialAd checks the record against
 * the daily maximum and the minimum gap in minutes. requestInterstitial loads an ad only when that
 * check passes, shows it once loaded, then stores a new record through recordInterstitialShown and
 * saveState. The record lives both in interstitialState and in preferences under one key, and
 * saveState keeps the two in step.
 */
package com.tormevia.nmg.utils

import android.app.Activity
import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import androidx.core.content.edit
import app.prefs.AppPreferences
import app.prefs.DateCount
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.google.gson.Gson
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.AdData
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.InterstitialAdConfig
import java.util.Calendar
import java.util.Date

class AdManager {
    companion object {
        /**
         * One shared instance holds the limits and the record; instance returns this same object.
         */
        val shared: AdManager = AdManager()
        val instance: AdManager get() = shared

        /** An Ad Manager banner request; callers add their targeting. */
        fun adRequestBuilder(): AdManagerAdRequest.Builder = AdManagerAdRequest.Builder()

        /**
         * The bottom-sticky banner of a section, sized as Splash stored its slot (ads/bottom_sticky), or null when
         * no slot is stored; callers load it with their request.
         */
        fun stickyBanner(context: Context, slotJson: String, adUnitId: String): AdManagerAdView? {
            // An empty slotJson returns null before any parsing; otherwise the parsed width and
            // height become the banner's single size.
            val data = Gson().fromJson(slotJson.takeIf { it.isNotEmpty() } ?: return null, AdData::class.java)
            return AdManagerAdView(context).apply {
                setAdSizes(AdSize(data.width, data.height))
                setAdUnitId(adUnitId)
            }
        }
    }

    val logTag = "AdManager"

    /**
     * Lazy, so the application instance is read only on first use.
     */
    private val preferences by lazy {
        AppPreferences(NmgApplication.instance)
    }

    /**
     * While null, canShowInterstitialAd allows every ad.
     */
    var config: InterstitialAdConfig? = null

    /**
     * Null when no record is stored or the record was cleared.
     */
    var interstitialState: DateCount? = null
    private val stateKey = "INTERSTITIAL_STATE"

    fun canShowInterstitialAd(): Boolean {
        val interstitialAdConfig = config ?: return true

        val interstitialAdState = interstitialState
        // With no record, the ad is allowed only when max_per_day is positive, so a max_per_day of
        // 0 blocks every ad.
        if (interstitialAdState == null) {
            val result = interstitialAdConfig.max_per_day > 0
            Log.d(logTag, "canShowInterstitialAd - $result, no record is found, maxPerDay: ${interstitialAdConfig.max_per_day}")

            return result
        }

        val lastShownTimestamp = interstitialAdState.date
        val shownNumber = interstitialAdState.count
        val now = Date()

        // A last show time at or after now, as after a clock change, clears the stored record and
        // allows the ad.
        if (lastShownTimestamp >= now) {
            saveState(null)
            Log.d(logTag, "canShowInterstitialAd - true, lastShownTime '$lastShownTimestamp' is illegal")
            return true
        }

        val nowCal = Calendar.getInstance().apply {
            this.time = now
        }
        val lastShownCal = Calendar.getInstance().apply {
            this.time = lastShownTimestamp
        }

        // Day of year and year are compared together, in the default time zone, so 5 January of
        // two different years does not count as the same day.
        val isSameDay = nowCal.get(Calendar.DAY_OF_YEAR) == lastShownCal.get(Calendar.DAY_OF_YEAR) &&
                nowCal.get(Calendar.YEAR) == lastShownCal.get(Calendar.YEAR)

        // The daily cap applies only on the same day; a count of 5 from yesterday skips it and
        // goes on to the interval check.
        if (isSameDay && shownNumber >= interstitialAdConfig.max_per_day) {
            Log.d(logTag, "canShowInterstitialAd - false, shownNumber '$shownNumber' is greater or equal than maxPerDay '${interstitialAdConfig.max_per_day}")
            return false
        }

        // Whole minutes, rounded down: a gap of 150 seconds gives 2, so with min_interval 3 the ad
        // is refused.
        val diff = ((now.time - lastShownTimestamp.time) / 60000).toInt()
        val result = diff >= interstitialAdConfig.min_interval

        Log.d(logTag, "canShowInterstitialAd - $result, diff: $diff min, min interval: ${interstitialAdConfig.min_interval} min")
        return result
    }

    /**
     * A null config also drops the in-memory record and returns without reading preferences, while
     * the stored record stays in preferences.
     */
    fun applyConfig(interstitialAdConfig: InterstitialAdConfig?) {
        config = interstitialAdConfig

        interstitialAdConfig?.let {
            Log.d(logTag, "interstitialAdConfig is set - maxPerDay: ${it.max_per_day}, minInterval: ${it.min_interval}")
        } ?: run {
            interstitialState = null
            return
        }

        // If the stored string fails to parse, the exception is swallowed and interstitialState
        // keeps whatever value it held before.
        val interstitialAdStateStr = preferences.preferences.getString(stateKey, "")
        try {
            interstitialAdStateStr?.let {
                interstitialState = Gson().fromJson(interstitialAdStateStr, DateCount::class.java)
            }
        } catch (ex: Exception) {
            // A malformed stored state is ignored
        }

        interstitialState?.let {
            Log.d(logTag, "interstitialAdState is loaded - lastShownTimestamp: ${it.date}, shownNumber: ${it.count}")
        } ?: run {
            Log.d(logTag, "interstitialAdState not found")
        }
    }

    /**
     * Null removes the key; any other value is written as JSON. Either way the in-memory field is
     * updated first.
     */
    fun saveState(countData: DateCount?) {
        interstitialState = countData
        if (countData == null) {
            preferences.preferences.edit {
                remove(stateKey)
            }
        } else {
            val interstitialAdStateInString = Gson().toJson(interstitialState)
            preferences.setString(stateKey, interstitialAdStateInString)
        }
    }

    /**
     * Counts a shown interstitial: one more on the day of the last record, one on a new day.
     */
    fun recordInterstitialShown() {
        val state = interstitialState
        // If today's record holds 2, the new record is 3 with the time set to now; a record from
        // an earlier day restarts the count at 1.
        val count = if (state != null && DateUtils.isToday(state.date.time)) state.count + 1 else 1
        saveState(DateCount(Date(), count))
    }

    /**
     * Loads an interstitial targeted at the first category and shows it once loaded, when the cap
     * allows one now.
     */
    fun requestInterstitial(activity: Activity?, categories: List<CategoryData>) {
        // The cap is checked before loading, and the show is counted only when the load completes.
        if (!canShowInterstitialAd()) return
        // Without an activity, the application context is used instead.
        val context = activity ?: NmgApplication.instance
        val interstitialAd = PublisherInterstitialAd(context)
        interstitialAd.adUnitId = context.getString(R.string.ad_unit_id_interstitial)
        interstitialAd.adListener = object : AdListener() {
            override fun onAdLoaded() {
                interstitialAd.show()
                recordInterstitialShown()
            }
        }
        val request = PublisherAdRequest.Builder()
        // Only the first category is sent as targeting; an empty list sends no category.
        categories.firstOrNull()?.let { request.addCustomTargeting("category", it.id.toString()) }
        interstitialAd.loadAd(request.build())
    }
}
