/*
 * Hosts a single `WebView` that loads the URL passed in the "url" extra, using the launch path
 * provided by the companion's `start`. `initViews` sets up the view's settings and clients: page
 * titles go into the header text, load progress drives a progress bar, and downloads are handed to
 * other apps. `loadData` then starts the load. `onDestroy` detaches and destroys the view before
 * the activity is torn down.
 */
package com.tormevia.nmg.activity

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.R.id

class WebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.nmg_webview

    override fun loadData() {
        // A missing or null extra leaves the view blank and gives no error.
        val url = intent.getStringExtra("url")
        url?.let { findViewById<WebView>(id.webView).loadUrl(it) }
    }

    override fun initViews() {
        findViewById<WebView>(id.webView).settings.javaScriptEnabled = true                                               // 启用JavaScript
        findViewById<WebView>(id.webView).settings.javaScriptCanOpenWindowsAutomatically = true
        // Access to the device's file system from pages is turned off.
        findViewById<WebView>(id.webView).settings.allowFileAccess = false
        findViewById<WebView>(id.webView).settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        findViewById<WebView>(id.webView).settings.setSupportZoom(true)
        findViewById<WebView>(id.webView).settings.builtInZoomControls = true
        // With a wide viewport, pages that declare a viewport width are laid out at that width
        // rather than at the screen width.
        findViewById<WebView>(id.webView).settings.useWideViewPort = true
        // No second window is made (no onCreateWindow): a link or script that opens a window
        // loads its page in this view.
        findViewById<WebView>(id.webView).settings.setSupportMultipleWindows(false)
        findViewById<WebView>(id.webView).settings.setAppCacheEnabled(true)
        findViewById<WebView>(id.webView).settings.domStorageEnabled = true
        findViewById<WebView>(id.webView).settings.setGeolocationEnabled(true)
        findViewById<WebView>(id.webView).settings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
        findViewById<WebView>(id.webView).settings.pluginState = WebSettings.PluginState.ON_DEMAND
        // Pages are always fetched from the network rather than from the HTTP cache.
        findViewById<WebView>(id.webView).settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Fixed at 100 so the system font scale does not enlarge page text.
        findViewById<WebView>(id.webView).settings.textZoom = 100

        //设置Web视图
        findViewById<WebView>(id.webView).webViewClient = object : WebViewClient() {
            // Each finished page, including those reached through links, replaces the header text
            // with its title. A null title keeps the previous text.
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                val title: String? = view.title
                if (title != null) {
                    findViewById<TextView>(id.tv_title).text = title
                }
            }
        }

        findViewById<WebView>(id.webView).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is hidden only at 100. Any lower value shows it again, so a new
                // navigation brings it back.
                if (newProgress == 100) {
                    findViewById<ProgressBar>(id.progress_web).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(id.progress_web).visibility = View.VISIBLE
                    findViewById<ProgressBar>(id.progress_web).progress = newProgress
                }
            }
        }

        // Downloads are handed to another app by URL alone; the mime type and length are ignored.
        // A URL no installed app can view (a blob: or data: one) is left alone.
        findViewById<WebView>(id.webView).setDownloadListener { url, _, _, _, _ ->
            Log.d("WebViewActivity", "DownloadListener: $url")
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
            }
        }

        findViewById<RelativeLayout>(id.rl_share).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(id.rl_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
    }

    /**
     * The view is removed from its parent before `destroy` is called. If it is already detached,
     * it is not destroyed here.
     */
    override fun onDestroy() {
        val webView = findViewById<WebView>(id.webView)
        val webSettings = webView.settings
        webSettings?.builtInZoomControls = true
        if (webView.parent != null) {
            (webView.parent as ViewGroup).removeView(webView)
            webView.destroy()
        }
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(context: Context, url: String?) {
            val starter = Intent(context, WebViewActivity::class.java)
                .putExtra("url", url)
            context.startActivity(starter)
        }
    }
}
