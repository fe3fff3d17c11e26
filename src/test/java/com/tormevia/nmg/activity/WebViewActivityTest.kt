package com.tormevia.nmg.activity

import android.content.Intent
import android.webkit.WebView
import com.sundaymore.mobileapp.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The in-app web page, as the article screen opens it for a post the app can't show. */
@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Test
    fun aDownloadNoAppCanOpenLeavesThePageOpen() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true) // as Android: a VIEW nobody takes fails
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("url", "https://news.example/page")
        val web = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        val view = web.findViewById<WebView>(R.id.webView)

        shadowOf(view).downloadListener.onDownloadStart("blob:https://news.example/1", "", "", "application/pdf", 0)
        assertFalse(web.isFinishing)
        assertNull(shadowOf(web).nextStartedActivity)
    }
}
