/*
 * Decides, at launch, which screen the app opens next. `onCreate` checks connectivity, starts
 * token refresh and background fetches of categories, ads and favor options, and handles pushes
 * that carry a `post_id`. `onStart` and `onNewIntent` start a Branch session, and the callback
 * stores any clicked link URL in `UrlHandler.lastUrl` and then calls `nextPage`. Delayed calls to
 * `nextPage` act as a fallback, and the `navigated` flag makes only the first call do any work.
 * `nextPage` fetches init info, then chooses between an upgrade dialog, the guide, interest
 * selection, a deep link in `MainActivity`, or plain `MainActivity`.
 */
package com.tormevia.nmg.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.AdManager
import com.tormevia.nmg.utils.LotameHelper
import com.tormevia.nmg.viewmodel.BaseViewModel
import app.common.AppUtils
import app.ui.UpgradeDialogRunnable
import app.prefs.AnalyticsTracker
import app.prefs.AppPreferences
import app.prefs.UrlHandler
import app.util.ViewUtils
import io.branch.referral.Branch
import io.branch.referral.BranchError
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import org.json.JSONObject
import retrofit2.HttpException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope

class SplashActivity : AppCompatActivity() {

    /**
     * Set by the first `nextPage` call or by the `post_id` push path. Once it is true, every later
     * `nextPage` call returns at once.
     */
    var navigated = false

    /**
     * The Branch session callback. It records a URL only when `$canonical_url` and
     * `+clicked_branch_link` are both present, the clicked flag equals true, and the URL is a
     * String. It calls `nextPage` in every case, including when Branch reports an error.
     */
    class BranchLinkListener(private val activity: SplashActivity): Branch.BranchReferralInitListener {
        override fun onInitFinished(params: JSONObject?, error: BranchError?) {
            if (error == null) {
                if (params != null) {
                    Log.i("BranchListener", "Params: " + params.toString())
                    if (params.has("\$canonical_url") && params.has("+clicked_branch_link")) {
                        val url = params.get("\$canonical_url")
                        val isBranchUrl = params.get("+clicked_branch_link") == true
                        if (isBranchUrl && url is String) {
                            UrlHandler.lastUrl = url
                            Log.i("BranchListener", "URL found: $url")
                        }
                    }
                }
            } else {
                Log.e("BranchListener", error.message)
            }
            activity.nextPage()
        }
    }

    private val preferences: AppPreferences by lazy { AppPreferences(this)}
    private val repository = RepositoryImp()

    /**
     * Runs at most once per activity instance, because of `navigated`. Any exception inside the
     * coroutine, including a failed init request or a malformed link in `java.net.URI`, is
     * dropped. Since `navigated` is already true by then, no later call retries and no screen is
     * opened.
     */
    fun nextPage() {
        if (navigated) {
            return
        } else {
            navigated = true
        }
        val baseViewModel = ViewModelProviders.of(this).get(BaseViewModel::class.java)
        baseViewModel.launchUI {
            try {
                // 先請求升級資訊
                val initResponse = repository.getInitInfo()

                // 執行開屏廣告資料更新
                AdManager.Companion.shared.applyConfig(initResponse.splash_ad)

                // The upgrade check compares only against the Android entry of `force_upgrade`.
                // When an upgrade is required, the activity shows the dialog and neither navigates
                // nor finishes.
                val upgradeModel = initResponse.force_upgrade.android
                if (isUpdateRequired(this@SplashActivity, upgradeModel.min_version)) {
                    showUpgradeDialog(
                        this@SplashActivity,
                        upgradeModel.description,
                        upgradeModel.app_url
                    )
                } else {
                    // 接下來直接進下一頁
                    if (preferences.firstInstallFlag) {
                        // On the first install the guide always opens. The onboarding flag for
                        // this version is marked so the version-change branch below won't show it
                        // again, and the code returns before the `last_version` record is written.
                        val mainIntent = Intent(this@SplashActivity, GuideActivity::class.java)
                        startActivity(mainIntent)
                        preferences.setBoolean(AppUtils.getVersionName(this@SplashActivity) + "hasShowOnBoard", true)
                        preferences.firstInstallFlag = false
                        overridePendingTransition(0, 0)
                        finish()
                        return@launchUI
                    }

                    // 升級請求通過的話
                    val lastVersion = preferences.preferences.getString("last_version", "")
                    // The default of "" makes the first run after install count as a version
                    // change. For example, a stored "3.1.0" against a current "3.2.0" gives true,
                    // and the stored value is replaced. `versionChanged` is computed before the
                    // write so the onboarding check below still sees the change.
                    val versionChanged = lastVersion != null && lastVersion != AppUtils.getVersionName(this@SplashActivity)
                    if (lastVersion == null || versionChanged) {
                        preferences.setString("last_version", AppUtils.getVersionName(this@SplashActivity))
                    }
                    val favor = initResponse.favor
                    // Onboarding is shown only when the server's `onboarding_version` equals this
                    // app's version name and it has not yet been shown for that version.
                    val showOnboardingPage =
                        (favor.onboarding_version == AppUtils.getVersionName(this@SplashActivity) &&
                                !preferences.preferences.getBoolean(AppUtils.getVersionName(this@SplashActivity) + "hasShowOnBoard", false))
                    val showInterestPage =
                        (favor.interest_version == AppUtils.getVersionName(this@SplashActivity) &&
                                !preferences.preferences.getBoolean(AppUtils.getVersionName(this@SplashActivity) + "hasShowOnInterest", false))
                    // Onboarding also requires a version change on this launch. The
                    // `skip_interest` extra passes on whether the interest page is still due.
                    if (showOnboardingPage && versionChanged) {
                        val intent = Intent(this@SplashActivity, GuideActivity::class.java)
                        intent.putExtra("skip_interest", !showInterestPage)
                        startActivity(intent)
                        preferences.setBoolean(AppUtils.getVersionName(this@SplashActivity) + "hasShowOnBoard", true)
                    } else if (showInterestPage) {
                        startActivity(Intent(this@SplashActivity, SelectInterestActivity::class.java))
                    } else {
                        val newPage = this@SplashActivity.intent
                        // The Branch URL from `UrlHandler.lastUrl` takes precedence over the
                        // intent's data. It is cleared either way so a stale link is not reopened
                        // on a later launch.
                        if (newPage != null) {
                            // 優先從UrlHandler中取得Url (來自 Branch SDK Init)
                            var dataString: String?
                            if (UrlHandler.lastUrl != null) {
                                dataString = UrlHandler.lastUrl
                            } else {
                                // 如果從 UrlHandler 取不到, 再從 Intent Data 取
                                dataString = newPage.dataString
                            }
                            UrlHandler.lastUrl = null // 清除暫存的Url
                            if (dataString != null) {
                                // 網址的 host 屬於 branch_link_hosts 時不處理
                                val domain = java.net.URI(dataString).host
                                val hostArray = this@SplashActivity.resources.getStringArray(R.array.branch_link_hosts)
                                if (domain != null && hostArray.contains(domain.lowercase(Locale.getDefault()))) {
                                    dataString = null
                                }
                            }
                            Log.d("SplashActivity", "newPage.dataString: $dataString")
                            if (!dataString.isNullOrEmpty()) {
                                MainActivity.launch(this@SplashActivity,dataString)
                                AnalyticsTracker.instance.trackDirectOpen("universal_link")
                                // 判斷是否需要回傳 event: dynamic_link_first_open
                                if (preferences.dynamicLinkFirstOpen) {
                                    preferences.dynamicLinkFirstOpen = false
                                    val parseBundle = Bundle()
                                    dataString.toHttpUrlOrNull()?.let { dynamicLinkModel ->
                                        parseBundle.putString("url", dynamicLinkModel.toString())
                                        AnalyticsTracker.instance.logEvent(
                                            "dynamic_link_first_open", parseBundle)
                                    }
                                }
                                AnalyticsTracker.instance.trackCustomCampaign(dataString)
                            } else {
                                val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                                startActivity(mainIntent)
                            }
                        } else {
                            val mainIntent = Intent(this@SplashActivity, MainActivity::class.java)
                            startActivity(mainIntent)
                        }
                    }
                    overridePendingTransition(0, 0)
                    finish()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * An access token stored as the literal "Bearer null" is reset to empty before use. Nothing is
     * requested while the refresh token is empty. A response without `access_token`, or an HTTP
     * 400, clears the access token, refresh token and expiry together. Other errors leave them
     * unchanged.
     */
    private suspend fun refreshToken() {
        if (preferences.accessToken == "Bearer null") {
            preferences.accessToken = ""
        }
        preferences.refreshToken.let {
            if (!it.isEmpty()) {
                try {
                    val accessTokenModel = repository.refreshToken(preferences.accessToken, RetrofitClient.token, preferences.refreshToken)
                    accessTokenModel?.run {
                        access_token?.let {
                            // The token is stored with the "Bearer " prefix already applied.
                            preferences.accessToken = "Bearer $access_token"
                            preferences.expiredIn = expires_in
                        } ?: run {
                            preferences.accessToken = ""
                            preferences.refreshToken = ""
                            preferences.expiredIn = 0
                        }
                    }
                } catch (e: HttpException) {
                    if (e.code() == 400) {
                        preferences.accessToken = ""
                        preferences.refreshToken = ""
                        preferences.expiredIn = 0
                    }
                } catch (e: Exception) {
                }
            }
        }
    }


    /**
     * Fetches four ad placements one after another. Each is stored as JSON only when its result is
     * non-null, so a failed placement keeps its previously stored value.
     */
    private suspend fun requestAdData() {
        val r = RepositoryImp()
        r.getAdData("home")?.let {
            preferences.adHomeDataJson = Gson().toJson(it)
        }
        r.getAdData("list")?.let {
            preferences.adListDataJson = Gson().toJson(it)
        }
        r.getAdData("article")?.let {
            preferences.adArticleDataJson = Gson().toJson(it)
        }
        r.getAdData("search")?.let {
            preferences.adSearchDataJson = Gson().toJson(it)
        }
    }

    private suspend fun requestCategory() {
        val r = RepositoryImp()
        r.getCategories()?.run {
            // An empty or null category list leaves the cached JSON untouched.
            if (data != null && !data.isEmpty()) {
                preferences.categoryJsons = Gson().toJson(data)
            }
        }
    }

    /**
     * The options are stored only when non-empty, but the background info is serialized and stored
     * on every call.
     */
    private suspend fun requestFavorOptions() {
        val favorOptions = repository.getFavorOptions()
        val favorBgInfo = repository.getFavorBgInfo()
        if (!favorOptions.isEmpty()) {
            preferences.favorJsons = Gson().toJson(favorOptions)
        }
        preferences.favorBgInfoJsons = Gson().toJson(favorBgInfo)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        // An intent without data counts as an open from the app icon. This also holds for push
        // opens, which are additionally tracked below.
        if (intent.data == null) {
            // 直接開啟
            AnalyticsTracker.instance.trackDirectOpen("app_icon")
        }

        val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isAvailable
        // Returning here skips the fetches and the delayed `nextPage` calls. `onStart` still
        // starts the Branch session, and its callback calls `nextPage`.
        if (!isConnected) {
            Toast.makeText(this@SplashActivity, "尚未連接網絡", Toast.LENGTH_LONG).show()
            return
        }


        // 在最一開始就取 Token
        AppUtils.launchCoroutine {
            refreshToken()
        }

        // 直接點擊推播開啟
        if (getIntent().hasExtra("body")) {
            AnalyticsTracker.instance.trackDirectOpen("push_notification")

            val body: String? = getIntent().getStringExtra("body")
            AnalyticsTracker.instance.trackPushNotification(body?: "")
        }
        // A push with post_id goes straight to MainActivity. The early return skips the data
        // requests and the delayed nextPage; navigated stops the Branch callback's nextPage.
        if (getIntent().hasExtra("post_id")) {
            // The cast fails if the extra is present but null. A missing extra never gets here
            // because of the `hasExtra` check.
            val pushId = getIntent().getStringExtra("post_id") as String
            val mainIntent = Intent(this, MainActivity::class.java)
            mainIntent.putExtra("push_id", pushId)
            navigated = true
            startActivity(mainIntent)
            finish()
            return
        }

        // 取得 App Category 資料
        if (preferences.categoryJsons.isNullOrEmpty()) {
            lifecycleScope.launch {
                requestCategory()
            }
        } else {
            AppUtils.launchCoroutine {
                requestCategory()
            }
        }

        // 取得 Ad 資料
        AppUtils.launchCoroutine {
            requestAdData()
        }

        AppUtils.launchCoroutine {
            // 取得 Favor 資料
            requestFavorOptions()
        }

        // Lotame tracks only users found outside Europe.
        AppUtils.launchCoroutine {
            LotameHelper.shared.checkUserRegion(
                Request.Builder().url(LotameHelper.regionCheckUrl).build(),
                LotameHelper.RegionDetectionCallback(LotameHelper.shared), null
            )
        }

        try {
            // Looks up the named package's signatures and logs the Base64 of each one's SHA
            // digest. A missing package or digest algorithm is only logged, so startup continues.
            val info = NmgApplication.instance.packageManager.getPackageInfo(
                "com.tormevia.jetsonews",
                PackageManager.GET_SIGNATURES
            )
            for (signature in info.signatures) {
                val md = MessageDigest.getInstance("SHA")
                md.update(signature.toByteArray())
                Log.e(
                    "hash key",
                    String(Base64.encode(md.digest(), 0))
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("name not found", e.toString())
        } catch (e: NoSuchAlgorithmException) {
            Log.e("no such an algorithm", e.toString())
        } catch (e: Exception) {
            Log.e("exception", e.toString())
        }

        // If the Branch callback has not called `nextPage` within 5000 ms, these delayed calls do.
        // Whichever runs first sets `navigated`, and the rest return immediately.
        val delay = 5000L
        ViewUtils.postOnMainThreadDelayed(this, delay, ::nextPage)
        ViewUtils.postOnMainThreadDelayed(this, delay, ::nextPage)
    }

    /**
     * `setIntent` makes `nextPage` read the new intent's data. `reInit` restarts the Branch
     * session so its callback can store a new link.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        if (intent != null) {
            setIntent(intent)
        }
        // 以 reInit 重新初始化 Branch session
        Branch.sessionBuilder(this)
            .withCallback(BranchLinkListener(this@SplashActivity))
            .reInit()
    }

    override fun onStart() {
        super.onStart()
        // Passes the launch intent's data to Branch. The listener's callback is the main path into
        // `nextPage`.
        Branch.sessionBuilder(this)
            .withCallback(BranchLinkListener(this@SplashActivity))
            .withData(intent?.data)
            .init()
    }

    companion object {
        @JvmStatic
        private fun isUpdateRequired(activity: SplashActivity, minVersion: String): Boolean {
            val currentVersion: String = AppUtils.getVersionName(activity)
            val currentVers = currentVersion.split(".").map { it.toIntOrNull() ?: 0 }
            val minVers = minVersion.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until Math.min(currentVers.size, minVers.size)) {
                if (currentVers[i] < minVers[i]) {
                    // 目前版本低於最低版本
                    return (true)
                } else if (currentVers[i] > minVers[i]) {
                    // 目前版本高於最低版本
                    return (false)
                }
            }
            // 如果前面的值都相同，則比較長度
            if (minVers.size > currentVers.size) {
                // 目前版本低於最低版本
                return (true)
            } else {
                // 可能相等或目前版本高於最低版本
                return (false)
            }
        }

        @JvmStatic
        private fun showUpgradeDialog(activity: SplashActivity, description: String, appUrl: String) {
            // The dialog is posted to the UI thread because this is reached from `nextPage`'s
            // coroutine.
            activity.runOnUiThread(UpgradeDialogRunnable(activity, description, appUrl))
        }
    }
}

// Runs the given suspend block in a new coroutine, with that coroutine's scope as receiver.
fun doLaunch(block: suspend CoroutineScope.() -> Unit) {
    // On `GlobalScope` the coroutine is bound to no lifecycle and, with no context given, runs on
    // the default dispatcher.
    GlobalScope.launch { block() }
}
