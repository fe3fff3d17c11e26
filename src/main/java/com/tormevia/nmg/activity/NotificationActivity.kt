/*
 * Receives notification taps, logs them to AnalyticsTracker, and always finishes itself after
 * handing off, either to NewsDetailActivity when a MainActivity task already exists or to
 * SplashActivity.
 */
package com.tormevia.nmg.activity

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import app.prefs.AnalyticsTracker

/**
 * Entry activity for notification clicks. If the app is already running, opens the
 * notified post directly; otherwise starts SplashActivity with the string extras.
 */
class NotificationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent?.extras

        AnalyticsTracker.instance.trackDirectOpen("push_notification")

                // The body is tracked only when the extra exists; a body that is not a string is
                // recorded as an empty string.
                if (intent.hasExtra("body")) {
                    AnalyticsTracker.instance.trackPushNotification(intent.getStringExtra("body") ?: "")
                }

        val am = this.getSystemService(AppCompatActivity.ACTIVITY_SERVICE) as ActivityManager
        // At most 10 tasks are checked; the first whose base activity is MainActivity ends the
        // method here.
        for (task in am.getRunningTasks(10)) {
            if (task.baseActivity?.className == MainActivity::class.java.name) {
                var shareId: String? = null
                if(extras != null) {
                    // post_id is used only if its value is a String; otherwise shareId stays null
                    // and nothing is opened before finishing.
                    for (key in extras.keySet()) {
                        val obj = extras.get(key)
                        if (obj is String) {
                            if(key == "post_id") {
                                shareId = extras.getString(key)
                            }
                        }
                    }
                }
                if(shareId != null) {
                    NewsDetailActivity.launcher.startByShareId(this, shareId, true)
                }
                finish()
                return
            }
        }
        val splashIntent = Intent(this, SplashActivity::class.java)
        // Only String-valued extras are copied, so an Int or Bundle extra from the notification is
        // dropped.
        if(extras != null) {
            for (key in extras.keySet()) {
                val obj = extras.get(key)
                if (obj is String) {
                    splashIntent.putExtra(key, extras.getString(key))
                }
            }
        }
        startActivity(splashIntent)
        finish()

    }
}
