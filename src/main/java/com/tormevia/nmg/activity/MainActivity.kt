/*
 * Hosts the app's four main pages in a view pager driven by a bottom radio group, and opens news
 * detail screens from intent extras. A tab change or a home-page event may show one interstitial
 * ad, gated by the two interstitial flags and AdManager. A one-thread scheduler runs a token
 * refresh every ten minutes, reading and writing credentials in AppPreferences. EventBus
 * subscriptions switch pages and are registered in initViews and dropped in onDestroy.
 */
package com.tormevia.nmg.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Vibrator
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.fragment.CollectPage
import com.tormevia.nmg.fragment.HomePage
import com.tormevia.nmg.fragment.SearchPage
import com.tormevia.nmg.fragment.SettingPage
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.AdManager
import shared.common.app.ads.InterstitialAdListener
import app.prefs.AppPreferences
import app.prefs.UrlHandler
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode
import retrofit2.HttpException
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class MainActivity : BaseActivity() {
    private val tag = "MainActivity"
    /**
     * A single worker thread, so two token refreshes never run at the same time.
     */
    private val scheduler = Executors.newScheduledThreadPool(1)
    private val preferences by lazy { AppPreferences(this) }
    private val repository = RepositoryImp()
    var interstitialAd: PublisherInterstitialAd? = null
    /**
     * Set just before a show attempt; it counts only together with a loaded ad and
     * interstitialShown still false.
     */
    private var interstitialReady: Boolean = false
    /**
     * Once true, this activity instance never tries to show the interstitial again.
     */
    private var interstitialShown: Boolean = false

    companion object {
        /**
         * Gives a 20 ms buzz on every tab selection.
         */
        fun vibrateDevice(activity: MainActivity) {
            (activity.getSystemService(Context.VIBRATOR_SERVICE)
                as Vibrator).vibrate(20)
        }
        /**
         * The share id travels as the "detail_share_id" extra, which handleIntent reads.
         */
        fun launch(context: Context, detailShareId: String) {
            val starter= Intent(context,MainActivity::class.java)
            starter.putExtra("detail_share_id", detailShareId)
            context.startActivity(starter)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun loadData() {

    }

    override fun initViews() {
        mainViewPage.adapter = MainPagerAdapter(supportFragmentManager)
        // A limit of 4 covers all four pages, so none of them is torn down when another tab is
        // shown.
        mainViewPage.offscreenPageLimit = 4
        mainViewPage.setCanScroll(false)
        mainViewPage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps the radio group in step when the page changes from code, such as the EventBus
            // handlers. Checking the button fires the listener below, which sets the same page
            // again.
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> mHomeRadioGroup.check(R.id.rbHome)
                    1 -> mHomeRadioGroup.check(R.id.rbCollect)
                    2 -> mHomeRadioGroup.check(R.id.rbSearch)
                    3 -> mHomeRadioGroup.check(R.id.rbSetting)
                }
            }
        })
        // Checked before the listener is attached, so the first selection neither vibrates nor
        // tries to show an ad.
        mHomeRadioGroup.check(R.id.rbHome)
        // Every tab change first tries the one-time interstitial, then vibrates and moves to the
        // page without animation.
        mHomeRadioGroup.setOnCheckedChangeListener { _, checkedId: Int ->
            if (!interstitialShown && AdManager.shared.canShowInterstitialAd()) {
                interstitialReady = true
                showInterstitialAd()
            }
            when (checkedId) {
                R.id.rbHome -> {
                    vibrateDevice(this)
                    mainViewPage.setCurrentItem(0, false)
                }
                R.id.rbCollect -> {
                    vibrateDevice(this)
                    mainViewPage.setCurrentItem(1, false)
                }
                R.id.rbSearch -> {
                    vibrateDevice(this)
                    mainViewPage.setCurrentItem(2, false)
                    // The search page is told to reload each time its tab is picked.
                    EventBus.getDefault().post(NmgMessageEvent.refreshSearchData())
                }
                R.id.rbSetting -> {
                    vibrateDevice(this)
                    mainViewPage.setCurrentItem(3, false)
                }
            }
        }
        // Registered here and unregistered in onDestroy, so the page-switch events reach only a
        // live activity.
        EventBus.getDefault().register(this)
        handleIntent(this.intent)

        // Runs at once, then 10 minutes after each run ends, on the scheduler thread.
        scheduler.scheduleWithFixedDelay(tokenRefreshTask, 0, 10, TimeUnit.MINUTES)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The ad is created and loaded only when none exists yet. The listener below is set on
        // every onCreate.
        if (interstitialAd == null) {
            interstitialAd = PublisherInterstitialAd(this)
            interstitialAd!!.adUnitId = getString(R.string.ad_unit_id_interstitial)
            interstitialAd?.loadAd(PublisherAdRequest.Builder().build())
        }
        interstitialAd?.adListener = InterstitialAdListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Ends the refresh runs with the screen; a run under way finishes first.
        scheduler.shutdown()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.OpenHomePage) {
        mainViewPage.setCurrentItem(0, false)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }
    /**
     * Handles both extras when both are present: the share link first, then the push id.
     */
    private fun handleIntent(intent: Intent?) {
        intent?.run {
            getStringExtra("detail_share_id")?.run {
                UrlHandler.handleUrl(this, this@MainActivity)
                var shareId: String = this
                val uri = Uri.parse(this)
                // Strip the "scheme://" prefix from a deep link to get the bare share id
                uri.scheme?.run {
                    shareId = shareId.removePrefix(this + "://")
                }
                NewsDetailActivity.launcher.startByShareId(this@MainActivity, shareId)
            }
            getStringExtra("push_id")?.run {
                // A push id opens the same detail screen by share id, with the extra true flag.
                NewsDetailActivity.launcher.startByShareId(this@MainActivity, this, true)
            }
        }
    }


    /**
     * The four pages are built once in init and returned as the same instances, so getCount is
     * always 4 and positions 0–3 match the tab order.
     */
    class MainPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        val fragments: MutableList<Fragment> = mutableListOf()

        override fun getCount(): Int {
            return fragments.size
        }
        init {
            fragments.add(HomePage())
            fragments.add(CollectPage())
            fragments.add(SearchPage())
            fragments.add(SettingPage())
        }
        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }
    }
    /**
     * Used only as a Runnable by the scheduler; its Timer features are unused.
     */
    private val tokenRefreshTask = object: TimerTask() {
        override fun run() {
            // Blocks the scheduler thread until the network call ends, which keeps runs from
            // overlapping.
            runBlocking { refreshToken() }
        }
    }
    // Refreshes the access token once the stored expiry has passed; clears the credentials on HTTP 400
    private suspend fun refreshToken() {
        preferences.refreshToken.run {
            // Expiry is compared in epoch seconds. With expiredIn = 1000 and a clock of 1_000_500
            // ms, now is 1000 s, so the refresh is still skipped; it runs only once the expiry is
            // strictly in the past. A null or empty refresh token also skips it.
            if (isEmpty() || preferences.expiredIn >= System.currentTimeMillis() / 1000) {
                return
            }
            try {
                // On success the new access token is stored with a "Bearer " prefix, together with
                // the returned expires_in.
                repository.refreshToken(
                    preferences.accessToken,
                    RetrofitClient.token,
                    preferences.refreshToken
                ).let { token ->
                    preferences.accessToken = "Bearer ${token.access_token}"
                    preferences.expiredIn = token.expires_in
                }
            } catch (e: Exception) {
                // Only HTTP 400 clears the credentials. Any other failure is swallowed, and the
                // next run ten minutes later tries again.
                if (e is HttpException && e.code() == 400) {
                    preferences.accessToken = ""
                    preferences.refreshToken = ""
                    preferences.expiredIn = 0
                }
            }
        }
    }
    /**
     * All three conditions must hold, so a tap before the ad has finished loading shows nothing.
     * Since interstitialReady stays true, a later tap can still show the ad once it has loaded.
     */
    fun showInterstitialAd() {
        if (interstitialAd?.isLoaded == true && interstitialReady && !interstitialShown) {
            interstitialAd!!.show()
            interstitialShown = true
            AdManager.shared.recordInterstitialShown()
        }
    }
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.HomePageInteracted) {
        // A home-page interaction gets the same one-time ad chance as a tab change.
        if (!interstitialShown && AdManager.shared.canShowInterstitialAd()) {
            interstitialReady = true
            showInterstitialAd()
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.OpenCollectPage) {
        mainViewPage.setCurrentItem(1, false)
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.OpenSearchPage) {
        mainViewPage.setCurrentItem(2, false)
    }
}
