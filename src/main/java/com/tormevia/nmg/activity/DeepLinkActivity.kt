/*
 * Turns a shared-content id passed in the intent into the matching detail screen. The companion
 * launcher checks connectivity and packs the share id, the push flag and a fallback URL into
 * extras. getData reads those extras back on first load and on retry, strips any '#' suffix, asks
 * the repository for the item, and opens the video or news detail screen before finishing.
 * backedUrl and fromPush are re-read from the intent on each getData call and passed on to
 * whichever screen opens, while onCodeReceived uses backedUrl to open WebViewActivity.
 */
package com.tormevia.nmg.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.newsdetail.NewsDetailActivity
import com.tormevia.nmg.extension.defaultDelay
import com.tormevia.nmg.extension.setClickListener
import com.tormevia.nmg.net.RepositoryImp
import app.util.ViewUtils
import com.tormevia.nmg.viewmodel.BaseViewModel
import kotlinx.android.synthetic.main.activity_deep_link.*

class DeepLinkActivity : BaseViewModelActivity<BaseViewModel>() {

    private val repository = RepositoryImp()

    // Starts as true, matching the default used when the intent has no push extra.
    private var fromPush: Boolean = true
    private var backedUrl: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_deep_link
    }

    override fun getViewModelClazz(): Class<BaseViewModel> {
        return BaseViewModel::class.java
    }

    fun getAnalyticsName(): String {
        return ""
    }

    fun getScreenPath(): String {
        return ""
    }

    override fun onLoadData() {
        getData()
    }

    override fun initViews() {
        rl_share.visibility = View.GONE
        rl_back.setClickListener({ onBackClicked(it) }, defaultDelay())
        btn_retry.setClickListener { onRetryClicked(it) }
    }

    override fun onCodeReceived(code: String) {
        if (backedUrl != null) {
            // The URL is recorded as a Crashlytics custom key before the web view opens, so a
            // later crash report carries it.
            FirebaseCrashlytics.getInstance().setCustomKey("WebView URL", backedUrl!!)
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", backedUrl)
            startActivity(intent)
            Log.d("DeepLink", "backedURL: $backedUrl")
            finish()
        } else {
            // With no fallback URL, the no-network panel is shown so the user can retry.
            rl_no_net.visibility = View.VISIBLE
        }
    }

    fun isBackUrlMissing(): Boolean {
        return backedUrl == null
    }

    fun hasBackUrl(): Boolean {
        return backedUrl != null
    }

    override fun onError() {
        rl_no_net.visibility = View.VISIBLE
        loading.visibility = View.GONE
        // The safe call leaves this step out when the pager has no adapter yet.
        detailViewPage.adapter?.notifyDataSetChanged()
    }

    fun onBackClicked(view: View) {
        finish()
    }

    fun onRetryClicked(view: View) {
        getData()
    }

    fun getData() {
        val shareId: String = intent.getStringExtra("detail_share_id") ?: ""
        fromPush = intent.getBooleanExtra("detail_from_push", true)
        backedUrl = intent.getStringExtra("detail_backed_url")
        loading.visibility = View.VISIBLE
        viewModel.launch {
            // Anything after '#' in the share id is not part of the id
            var newId = shareId
            // Example: "abc#top" gives index 3, so newId becomes "abc". An id without '#' is sent
            // as it is. The news branch below still gets the unstripped shareId.
            val index = shareId.indexOf("#")
            if (index != -1)
                newId = shareId.substring(0, index)
            val result = repository.getDetailData(newId)
            // On any error the spinner is hidden and the coroutine returns without navigating.
            // Only code "00505003" also shows the server message and closes this screen after 500
            // ms. Other errors leave the screen open.
            result.error?.also {
                if (it.code == "00505003") {
                    Toast.makeText(this@DeepLinkActivity, it.message, Toast.LENGTH_LONG).show()
                    ViewUtils.postOnMainThreadDelayed(this@DeepLinkActivity, 500L) { finish() }
                }
                loading.visibility = View.GONE
                return@launch
            }
            // Any item_type other than "video" goes to the news detail screen.
            if (result.item_type == "video") {
                VideosDetailActivity.start(
                    this@DeepLinkActivity, result.videoData.id, result.videoData.title,
                    listOf(result.videoData), false, fromPush, backedUrl
                )
            } else {
                NewsDetailActivity.launcher.launch(
                    this@DeepLinkActivity, shareId, fromPush, backedUrl
                )
            }
            loading.visibility = View.GONE
            // This screen only routes, so it finishes once the target screen starts, and the zero
            // animations keep it from flashing on screen.
            finish()
            overridePendingTransition(0, 0)
        }
    }

    companion object launcher {
        fun launch(context: Context, detailShareId: String, fromPush: Boolean, backedUrl: String?) {
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // Without an active, available network only a toast appears and no activity starts.
            if (networkInfo == null || !networkInfo.isAvailable) {
                Toast.makeText(context, "尚未連接網絡", Toast.LENGTH_LONG).show()
            } else {
                val intent = Intent(context, DeepLinkActivity::class.java)
                intent.putExtra("detail_share_id", detailShareId)
                intent.putExtra("detail_from_push", fromPush)
                intent.putExtra("detail_backed_url", backedUrl)
                context.startActivity(intent)
            }
        }
    }
}
