/*
 * Feeds MyFirebaseMessagingService a RemoteMessage built as FCM delivers it, then follows the
 * posted notification through NotificationActivity to the post's detail screen. Setup creates a
 * FirebaseApp if none exists and points RetrofitClient and LotameHelper's region check at
 * NewsApiServer. receivePush is the shared path for every push test. It returns the tap intent, or
 * null when no notification was posted, and that null is how the switched-off case is detected.
 * The two tap tests differ only in whether ActivityManager reports MainActivity as the base of a
 * running task.
 */
package com.tormevia.nmg.firebase

import android.app.ActivityManager
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import com.sundaymore.mobileapp.R
import org.robolectric.RuntimeEnvironment
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.MainActivity
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.activity.NotificationActivity
import com.tormevia.nmg.activity.SplashActivity
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.LotameHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.NewsApiServer
import java.time.Duration

/** A push as FCM hands it to the service, and a new push token, against the stand-in API server. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app get() = RuntimeEnvironment.getApplication() as NmgApplication

    @Before
    fun server() {
        // Firebase's init provider does not run under Robolectric.
        if (FirebaseApp.getApps(app).isEmpty()) {
            // The guard matters because FirebaseApp refuses to initialise the default app a second
            // time, and each test runs this setup.
            FirebaseApp.initializeApp(app, FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("key").setProjectId("nmg").build())
        }
        val base = NewsApiServer.start()
        RetrofitClient.baseUrl = base
        LotameHelper.regionCheckUrl = base + "geoip"
    }

    @After
    fun stop() = NewsApiServer.stop()

    /** Feeds the service a push for post 102 and returns the intent its notification's tap starts. */
    private fun receivePush(): Intent? {
        // gcm.n.title and gcm.n.body are the notification fields, while body and post_id are data
        // fields. The contentText assertion below shows that the posted text is taken from the
        // data body.
        val message = RemoteMessage(Bundle().apply {
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "notification title")
            putString("gcm.n.body", "notification body")
            putString("body", "港鐵新線通車")
            putString("post_id", "102")
        })
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onMessageReceived(message)
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // singleOrNull gives null both when nothing was posted and when more than one notification
        // was, so a test expecting a tap fails in either case.
        val notification = shadowOf(manager).allNotifications.singleOrNull() ?: return null
        assertEquals("nmg_channel_01", notification.channelId)
        assertEquals("港鐵新線通車", shadowOf(notification).contentText)
        // The last saved intent of the content PendingIntent is what a tap would start.
        return shadowOf(notification.contentIntent).savedIntents.last()
    }

    private fun assertOpensPost102(next: Intent) {
        assertEquals(NewsDetailActivity::class.java.name, next.component!!.className)
        assertEquals("102", next.getStringExtra("detail_share_id"))
    }

    @Test
    fun tapWhileTheAppRunsOpensThePost() {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A running task based on MainActivity makes the app count as running, and the tap is then
        // expected to open the detail screen directly.
        shadowOf(am).setTasks(listOf(ActivityManager.RunningTaskInfo().apply {
            baseActivity = ComponentName(app, MainActivity::class.java)
        }))
        val tap = receivePush()!!
        Robolectric.buildActivity(NotificationActivity::class.java, tap).create()
        assertOpensPost102(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun tapWhileTheAppIsStoppedGoesThroughSplashToThePost() {
        // With no tasks set, the tap is expected to start SplashActivity first.
        val tap = receivePush()!!
        Robolectric.buildActivity(NotificationActivity::class.java, tap).create()
        val splash = shadowOf(app).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        val shown = Robolectric.buildActivity(SplashActivity::class.java, splash).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)) // Branch's callback, the delayed nextPage
        assertTrue(shown.isFinishing)
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertNull(shadowOf(app).nextStartedActivity) // one MainActivity
        Robolectric.buildActivity(MainActivity::class.java, main).setup()
        var next = shadowOf(app).nextStartedActivity
        // MainActivity may start other activities during setup. This loop skips them until the
        // detail screen, and next!! fails the test if none came.
        while (next != null && next.component?.className != NewsDetailActivity::class.java.name) {
            next = shadowOf(app).nextStartedActivity
        }
        assertOpensPost102(next!!)
    }

    @Test
    fun pushSwitchedOffInSettingsShowsNothing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Clicking fcm_sw turns push off: the interest flag and FCM auto-init both become false,
        // and a later push posts nothing.
        main.findViewById<View>(R.id.fcm_sw).performClick()
        assertFalse(app.preferences.hasSelecteInterestFlag)
        assertFalse(FirebaseMessaging.getInstance().isAutoInitEnabled)
        assertEquals(null, receivePush())
    }

    @Test
    fun newTokenReachesTheServer() {
        // The server is expected to store the new push token under this device's
        // RetrofitClient.token.
        Robolectric.setupService(MyFirebaseMessagingService::class.java).onNewToken("push-token-1")
        assertTrue(RetrofitClient.token.isNotEmpty())
        assertEquals("push-token-1", NewsApiServer.pushToken(RetrofitClient.token))
    }
}
