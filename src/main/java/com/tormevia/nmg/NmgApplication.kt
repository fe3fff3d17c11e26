/*
 * Sets up process-wide state when the app starts: analytics with the stored user id, a device
 * token kept in preferences and handed to the HTTP client, Lotame and Branch tracking, and the
 * Play Billing connection. The companion's instance is only assigned in onCreate, so getInstance
 * must not be called before then. Activity lifecycle callbacks count the started activities to
 * tell when the app is in the foreground. When the app comes back they launch a token refresh.
 * When it leaves they log bounce-rate events from a 20-second countdown and a drop_off event
 * naming the last resumed screen.
 */
package com.tormevia.nmg

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import androidx.core.os.bundleOf
import androidx.multidex.MultiDex
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.analytics.FirebaseAnalytics
import com.smaato.sdk.core.Config
import com.smaato.sdk.core.log.LogLevel
import com.tormevia.nmg.activity.MainActivity
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.fragment.HomePage
import com.tormevia.nmg.model.NewsDetail
import com.tormevia.nmg.model.EmagazinePromotionInfo
import com.tormevia.nmg.viewmodel.BillingClientLifecycle
import app.billing.subscription.data.SubscriptionRepository
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.widget.ViewPageEx
import app.common.AppUtils
import app.prefs.AnalyticsTracker
import app.prefs.AppPreferences
import app.prefs.LotameHelper
import io.branch.referral.Branch
import java.util.UUID
import retrofit2.HttpException

class NmgApplication : Application(){

    val preferences by lazy { AppPreferences(this) }

    /**
     * Used only by refreshToken to call the token endpoint.
     */
    private val repository : RepositoryImp = RepositoryImp()

    /** The Play Billing connection; it connects when the app starts (see onCreate). */
    val billingClientLifecycle: BillingClientLifecycle by lazy { BillingClientLifecycle.getInstance(this) }

    /** The subscription plans on sale (API products joined with the store's SKU details). */
    val repostity: SubscriptionRepository by lazy { SubscriptionRepository(billingClientLifecycle) }

    /** Promotion labels of the plans (GET subscriptions/promotions), kept once loaded. */
    @JvmField
    var promotionList: List<EmagazinePromotionInfo>? = null

    /**
     * The activity most recently resumed. It names the screen in the drop_off event and is cleared
     * once no activity remains started.
     */
    private var currentActivity: Activity? = null

    /**
     * Goes up in onActivityStarted and down in onActivityStopped; zero means no activity is
     * visible.
     */
    private var startedActivityCount = 0

    /**
     * Set the first time the count falls to zero, so the first launch's starts do not trigger a
     * token refresh.
     */
    private var wasInBackground = false

    private var inactivityTimer: CountDownTimer? = null

    /**
     * Milliseconds since the countdown last started, updated once per tick and pinned to 20000
     * when it finishes.
     */
    private var elapsedTime: Long = 0

    companion object {
        /**
         * Renames the property's JVM getter so it does not clash with the explicit getInstance()
         * below.
         */
        @get:JvmName("instanceRef")
        lateinit var instance: NmgApplication

        @JvmStatic
        fun getInstance(): NmgApplication {
            return instance
        }
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super.attachBaseContext, so the extra dex files are loaded before other
        // classes are used.
        MultiDex.install(this)
    }

    fun setUserId(userStr:String){
        preferences.userId = userStr
        Log.v("UserId",userStr)
        // "0" means signed out, and it maps to null so analytics clears the user id instead of
        // recording "0".
        if (userStr == "0"){
            AnalyticsTracker.instance.setUserId(null)
        }else {
            AnalyticsTracker.instance.setUserId(userStr)
        }
    }

    /**
     * The signed-in user's id, "0" when nobody is signed in. Its JVM getter is getAppUserId,
     * since Context already has a getUserId().
     */
    var userId: String
        @JvmName("getAppUserId") get() = preferences.userId
        @JvmName("setAppUserId") set(value) = setUserId(value)

    /**
     * Does nothing unless a refresh token is stored and expiredIn is earlier than the current time
     * in seconds. For example, expiredIn 1000 and now 1005 s leads to a refresh, while 1010 leads
     * to none.
     */
    suspend fun refreshToken(){
        if (preferences.refreshToken.isNotEmpty()) {
            val expiredIn = preferences.expiredIn
            if (expiredIn < System.currentTimeMillis() / 1000) {
                try {
                    val result = repository.refreshToken(
                        preferences.accessToken,
                        RetrofitClient.token,
                        preferences.refreshToken
                    )
                    // Stored with the "Bearer " prefix so it can be sent as an Authorization value
                    // as is.
                    preferences.accessToken = "Bearer " + result.access_token
                    preferences.expiredIn = result.expires_in
                } catch (ex: Exception) {
                    if (ex is HttpException) {
                        // A 400 wipes all three values, so later calls return at the empty-token
                        // check. Any other failure keeps them, and the next start tries again.
                        if (ex.code() == 400) {
                            preferences.accessToken = ""
                            preferences.refreshToken = ""
                            preferences.expiredIn = 0
                        }
                    }
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        var mFirebaseAnalytics = FirebaseAnalytics.getInstance(applicationContext)
        // Assigned before any other line here uses AnalyticsTracker.instance.
        AnalyticsTracker.instance = AnalyticsTracker(mFirebaseAnalytics)

        AnalyticsTracker.instance.setUserId(if (userId == "0") null else userId)

    // Smaato 設定
        val smaatoConfig = Config.builder()
            .setLogLevel(LogLevel.ERROR)
            .setHttpsOnly(true)
            .build()

        // Counts down 20000 ms and ticks every 1000 ms. At a tick with 15000 ms left, elapsedTime
        // becomes 5000.
        inactivityTimer = object : CountDownTimer(20000, 1000) { // 20 seconds
            override fun onTick(millisUntilFinished: Long) {
                elapsedTime = 20000 - millisUntilFinished
            }

            override fun onFinish() {
                // Pinned to the full span, so neither bounce threshold can match after 20 s.
                elapsedTime = 20000
            }
        }
        inactivityTimer?.start()

        instance = this

        RetrofitClient.baseUrl = "https://apigateway.example/news/v1/"

        // Only on first launch, or after the stored token is lost, is a new random id made and
        // saved. Later launches reuse it.
        if (preferences.token.isEmpty()) {
            preferences.token = UUID.randomUUID().toString()
            AnalyticsTracker.instance.setDeviceToken(preferences.token)
        }
        // Must be set before any request, such as refreshToken, reads RetrofitClient.token.
        RetrofitClient.token = preferences.token
        AnalyticsTracker.instance.setDeviceToken(preferences.token)

        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {
                startedActivityCount++
                if (wasInBackground) {
                    // Runs off the main thread, so a slow network does not hold the screen.
                    // wasInBackground is never reset, so every later start runs this, but
                    // refreshToken only calls the network once the stored expiry has passed.
                    AppUtils.launchCoroutine {
                        refreshToken()
                    }
                }
            }

            override fun onActivityResumed(activity: Activity) {
                // A resume while exactly one activity is started restarts the countdown from zero,
                // so elapsedTime measures time in the foreground since then.
                if (startedActivityCount == 1) {
                    elapsedTime = 0
                    inactivityTimer?.cancel()
                    inactivityTimer?.start()
                }
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                startedActivityCount--
                if (startedActivityCount == 0) {
                    wasInBackground = true
                    // Both checks can fire. 3000 ms logs "20" and "5", 12000 ms logs only "20",
                    // and 20000 logs neither.
                    if (elapsedTime < 20000) {
                        AnalyticsTracker.instance.trackAppBounceRate("20")
                    }
                    if (elapsedTime < 5000) {
                        AnalyticsTracker.instance.trackAppBounceRate("5")
                    }

                    currentActivity?.let { current ->

                        var category: String?  = null
                        // Keeps only the last dot-separated segment of the class name, for example
                        // "activity.MainActivity" becomes "MainActivity".
                        var screenName = current.localClassName.split(".").last()

                        var article : NewsDetail? = null

                        if (current is MainActivity) {

                            // For the main screen, the fragment on the current pager page replaces
                            // the activity as the page name.
                            var adapter = current.findViewById<ViewPageEx>(R.id.mainViewPage).adapter

                            if (adapter is MainActivity.MainPagerAdapter) {
                                adapter.fragments[current.findViewById<ViewPageEx>(R.id.mainViewPage).currentItem]?.let {
                                    screenName = it::class.java.simpleName.split(".").last()
                                    when (it) {
                                        is HomePage -> {
                                            val homePage = it
                                            homePage.categories?.let { categories ->
                                                val viewPager =
                                                    homePage.view
                                                        ?.findViewById<ViewPager>(R.id.viewpager)
                                                if (viewPager != null) {
                                                    // The bounds check keeps a pager position outside
                                                    // the category list from throwing; category then
                                                    // stays null.
                                                    if (viewPager.currentItem > -1 && viewPager.currentItem < categories.size) {
                                                        category = categories[viewPager.currentItem].name
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }

                        }

                        if (current is NewsDetailActivity) {

                            // On the detail screen, the article is the one at the current
                            // ViewPager2 position. getOrNull gives null past the end of the list,
                            // and then no id or title is added.
                            var list = current.details
                            list?.let {
                                val viewPager2 = current.findViewById<ViewPager2>(R.id.detailViewPage)
                                article = list.getOrNull(viewPager2.currentItem)
                            }

                        }

                        // The page is always sent. Category, id and title are added only when
                        // found.
                        val params = bundleOf(
                            Pair("page", screenName.split(".").last())
                        )
                        if (category != null) {
                            params.putString("category", category)
                        }

                        if (article != null) {
                            if (article?.id != null) {
                                // The id goes through toInt() before being turned into a string,
                                // so the event carries its integer form.
                                params.putString("id", article?.id?.toInt().toString())
                            }
                            if (article?.title != null) {
                                params.putString("title", article?.title)
                            }
                        }

                        AnalyticsTracker.instance.logEvent("drop_off", params)
                    }

                    // Cleared so a later background transition cannot report a stale screen.
                    currentActivity = null
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // The countdown is cancelled only when an activity is destroyed while none is
                // started.
                if (startedActivityCount == 0) {
                    inactivityTimer?.cancel()
                }
            }
        })

        val lotameTracker = LotameHelper.getInstance()
        // Records one app-open per process start, since onCreate runs once per process.
        lotameTracker.trackAppOpen()

        // Initialize the Branch object
        Branch.enableLogging()
        // Enables logging, then sets up Branch's shared instance for this application.
        Branch.getAutoInstance(this)

        // One Play Billing connection for the whole process.
        billingClientLifecycle.create()
    }

}
