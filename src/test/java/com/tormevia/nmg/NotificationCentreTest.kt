/*
 * Drives NotificationListActivity against NewsApiServer, which is started before each test and
 * stopped after it, with RetrofitClient pointed at it. The first test checks the list's order, its
 * opening position, the unread dot and where tapped rows lead. It then reads the server's own JSON
 * through served() to confirm that the read state was sent. The second test switches the shadow
 * NotificationManager's enabled flag to show and then hide the hint for turning notifications on.
 */
package com.tormevia.nmg.fragment

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.activity.NotificationListActivity
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.NewsApiServer
import java.net.Socket
import java.net.URL

/** The notification centre against the stand-in API server's notifications. */
@RunWith(RobolectricTestRunner::class)
class NotificationCentreTest {
    private val app get() = RuntimeEnvironment.getApplication() as NmgApplication
    private lateinit var base: String

    @Before
    fun server() {
        base = NewsApiServer.start()
        RetrofitClient.baseUrl = base
    }

    @After
    fun stop() = NewsApiServer.stop()

    /**
     * Fetches the notifications JSON straight from the server for this device's token, so
     * assertions see what the server stored rather than what the screen shows.
     */
    private fun served() = URL(base + "notifications?device_token=" + RetrofitClient.token).readText()

    @Test
    fun listsOpensAndMarksRead() {
        // a slow answer: the stand-in server (one request at a time) reads a held request's headers first
        val held = Socket("127.0.0.1", URL(base).port).apply { getOutputStream().write("GET /news/v1/init HTTP/1.1\r\n".toByteArray()) }
        val centre = Robolectric.buildActivity(NotificationListActivity::class.java).setup().get()
        val list = centre.findViewById<RecyclerView>(R.id.rcvNotificationGroup)
        list.measure(0, 0); list.layout(0, 0, 1080, 300) // the footer row alone
        // Finishing the headers lets the server answer the held request and then the screen's own.
        held.getOutputStream().write("Host: x\r\n\r\n".toByteArray())
        // More than one item means rows have arrived besides the footer.
        waitFor("the list") { (list.adapter?.itemCount ?: 0) > 1 }
        list.layout(0, 0, 1080, 300)
        // Laying out again at the same height shows which adapter position is on top after the
        // rows were inserted.
        assertEquals(0, list.getChildAdapterPosition(list.getChildAt(0))) // opens at the newest row
        // Closing the socket ends the held request so it no longer occupies the server.
        held.close()
        // A 5000-pixel height lays out enough rows that getChildAt reaches the first three.
        list.measure(0, 0); list.layout(0, 0, 1080, 5000)
        // newest first, as served: 電影節 (tag page), 新線通車 (video), 颱風消息 (post 102)
        val titles = (0 until 3).map { list.getChildAt(it).findViewById<TextView>(R.id.txtTitle).text.toString() }
        assertEquals(listOf("電影節", "新線通車", "颱風消息"), titles)

        // The third row is post 102, and its unread dot must show before the tap.
        val post = list.getChildAt(2)
        assertEquals(View.VISIBLE, post.findViewById<View>(R.id.viewUnread).visibility)
        post.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(NewsDetailActivity::class.java.name, next.component!!.className)
        assertEquals("102", next.getStringExtra("detail_share_id"))
        // The contains check makes sure n1 is in the answer at all, so the negative regex cannot
        // pass on an empty list. The regex then rejects an unRead of true inside n1's object.
        waitFor("the read state on the server") { served().contains("\"notificationId\":\"n1\",") && !Regex("\"n1\"[^}]*\"unRead\":true").containsMatchIn(served()) }
        // Idling delivers the list's update, and the layout rebinds the row so the dot is read
        // from a fresh holder.
        shadowOf(Looper.getMainLooper()).idle()
        list.layout(0, 0, 1080, 5000)
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.viewUnread).visibility)

        // a tag page whose params give the id as a JSON number
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals(TagListActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun notificationsOffShowTheHintAndItsButtonOpensTheSettings() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With notifications off for the app, the hint and its settings button are expected. A
        // second activity, built after turning them back on, must hide the button.
        shadowOf(manager).setNotificationsEnabled(false)
        val centre = Robolectric.buildActivity(NotificationListActivity::class.java).setup().get()
        assertTrue(centre.findViewById<View>(R.id.txtSuggestEnablePushNotification).visibility == View.VISIBLE)
        centre.findViewById<View>(R.id.btnGotoDevicePushSetting).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).nextStartedActivity.action)

        shadowOf(manager).setNotificationsEnabled(true)
        Robolectric.buildActivity(NotificationListActivity::class.java).setup().get().let {
            assertFalse(it.findViewById<View>(R.id.btnGotoDevicePushSetting).visibility == View.VISIBLE)
        }
    }
}
