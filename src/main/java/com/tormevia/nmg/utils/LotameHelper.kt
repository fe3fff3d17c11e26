/*
 * Sends audience-behavior events to the Lotame CrowdControl client, and decides from a geo-IP
 * lookup whether to start doing so. checkUserRegion fetches a JSON answer and passes the parsed
 * map to a callback such as RegionDetectionCallback. That callback stores the result in
 * AppPreferences and calls startTracking only outside Europe. Until startTracking sets started,
 * every track call is dropped rather than queued. Each track method builds a behavior path through
 * addBehavior. Some of them flush at once with sendPending, while others leave their behaviors for
 * the next flush.
 */
package com.tormevia.nmg.utils

import android.content.Context
import android.util.Log
import app.prefs.AppPreferences
import app.shared.common.util.RegionConstants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lotame.android.CrowdControl
import com.tormevia.nmg.NmgApplication
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.Date
import java.util.concurrent.TimeUnit

class LotameHelper(context: Context) {

    private val TAG: String = "LotameHelper"
    private val clientID: Int = 15613
    private val appName: String = "SundayMore_NewsApp"
    private val platform: String = "Android"
    private val defaultType: String = "int"

    /**
     * Lazy, so AppPreferences is only built when the region callback first writes to it.
     */
    private val preferences: AppPreferences by lazy {
        AppPreferences(context)
    }

    private var context = context
    private var crowdControl: CrowdControl? = null
    private var started = false
    private var httpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    companion object {

        // Built from the application instance on first access to the companion, so that instance
        // must already exist.
        public val shared: LotameHelper = LotameHelper(NmgApplication.instance)

        // The geo-IP lookup checkUserRegion asks at start; it answers {"country": "<ISO code>"}.
        var regionCheckUrl: String = "https://geoip.example/json"

        // bit 2 of flags: use the default behavior type
        private fun addBehavior(helper: LotameHelper, behavior: Array<String>, type: String?, flags: Int) {
            // Every caller here passes flags 2 with a null type, so the type is always
            // defaultType. A call without the 2 bit and with a null type would throw at type!!.
            val behaviorType: String = if (flags and 2 != 0) {
                helper.defaultType
            } else {
                type!!
            }
            val behaviors = mutableListOf(helper.appName, helper.platform)
            behaviors.addAll(behavior.toList())
            // Example: trackArticleId("BU1", "42") yields appName : Android : BU1 : Article Id :
            // 42.
            val destination = behaviors.joinToString(" : ")
            // Before startTracking there is no client to hold the behavior, so it is discarded.
            if (helper.started) {
                helper.crowdControl?.add(behaviorType, destination)
                Log.d(helper.TAG, "Lotame add behavior: [$destination]")
            }
        }

    }

    fun sendPending() {
        // Before tracking starts nothing has been collected, so there is nothing to send.
        if (!this.started) return
        // hand the collected behaviors to the sender
        crowdControl?.bcpAsync()
    }

    fun startTracking() {
        Log.d(TAG, "Start lotame tracking")

        // Each call creates a new client over HTTPS and replaces any earlier one.
        crowdControl = CrowdControl(this.context, clientID, CrowdControl.Protocol.HTTPS)
        this.started = true

        addBehavior(this, arrayOf("App Open"), null, 2)
        sendPending()
    }

    fun trackAppCategory(category: String) {
        addBehavior(this, arrayOf("App Category", category), null, 2)
        sendPending()
    }

    fun trackBookmark(BU: String, categories: List<String>) {
        categories.forEach { category ->
            addBehavior(this, arrayOf(BU, "Article Bookmark", "Article Category", category), null, 2)
        }
        // Sends even when categories is empty, which also flushes behaviors left by the
        // non-flushing track methods.
        sendPending()
    }

    /**
     * Does not call sendPending, so these behaviors wait for the next flush triggered by another
     * method.
     */
    fun trackArticleCategories(BU: String, categories: List<String>) {
        categories.forEach { category ->
            addBehavior(this, arrayOf(BU, "Article Category", category), null, 2)
        }
    }

    fun trackArticleId(BU: String, artitleID: String) {
        addBehavior(this, arrayOf(BU, "Article Id", artitleID), null, 2)
    }

    fun trackArticleShare(BU: String, categories: List<String>) {
        categories.forEach { category ->
            addBehavior(this, arrayOf(BU, "Article Share", "Article Category", category), null, 2)
        }
        sendPending()
    }

    fun trackArticleTags(BU: String, tags: List<String>) {
        tags.forEach { tag ->
            addBehavior(this, arrayOf(BU, "Article Tag", tag), null, 2)
        }
    }

    fun trackTitleEntities(BU: String, titleEntities: List<String>) {
        titleEntities.forEach { entity ->
            addBehavior(this, arrayOf(BU, "Article Title Entity", entity), null, 2)
        }
    }

     suspend fun checkUserRegion(
        request: Request,
        success: (HashMap<String, Any>) -> Unit,
        error: (() -> Unit)?
    ) {
        // Any failure while building the call reports through error and skips the request.
        val call = try {
            httpClient.newCall(request)
        } catch (ex: Exception) {
            error?.invoke()
            return
        }

        try {
            // execute blocks the calling thread until a response arrives or the 10-second connect
            // or read timeout expires.
            val response = call.execute()
            // A missing body parses as an empty map, so success still runs.
            val jsonStr = response.body?.string() ?: "{}"
            val payload: HashMap<String, Any> = Gson().fromJson(jsonStr, object : TypeToken<HashMap<String, Any>>() {}.type)

            success.invoke(payload)
        } catch (ex: Exception) {
            // Network, I/O and JSON parse failures all end here.
            error?.invoke()
        }
    }

    /**
     * Passed as the success callback of checkUserRegion. It reads the country code from the parsed
     * geo-IP map.
     */
    class RegionDetectionCallback(private val helper: LotameHelper): (HashMap<String, Any>) -> Unit {
        override fun invoke(data: HashMap<String, Any>) {
            // A missing or non-string country returns early and leaves the preferences untouched.
            val country = data["country"] as? String ?: return
            // The code is lowercased before it is checked against RegionConstants.europe.
            val inEurope = RegionConstants.europe.contains(country.lowercase())

            Log.d(helper.TAG, "User region: ${country}, is in Europe: ${inEurope}")
            // The check time and the outcome are saved before tracking begins, whatever the
            // region.
            helper.preferences.lastRegionCheck = Date()
            helper.preferences.notInEurope = !inEurope
            // Start lotame tracking if user is not in Europe
            if(!inEurope) helper.startTracking()
        }
    }

}
