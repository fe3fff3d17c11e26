/*
 * logInDemo logs the demo user in through RepositoryImp and stores the access token and its expiry
 * in preferences, the same values the login screen keeps. Without a session, the subscribe button
 * on the history screen starts LoginActivity. On a 360 by 640 dp screen with native graphics, each
 * of the three plan cards keeps its check icon clear of its title and the button stays on screen.
 * The purchase test installs PlayStore, reads the plan titles and a price, picks the second plan
 * and checks the API's purchase history before and after store.pay.
 */
package com.tormevia.nmg.subs

import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.LoginActivity
import com.tormevia.nmg.activity.SubscriptionActivity
import com.tormevia.nmg.activity.SubscriptionHistoryActivity
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import stubs.PlayStore
import stubs.server.NewsApiServer

/** Logs the demo user in, as LoginActivity stores the session. */
fun logInDemo() = runBlocking {
    val login = RepositoryImp().loginWithEmail(RetrofitClient.token, "demo@news.example", "demo1234")
    NmgApplication.instance.preferences.accessToken = "Bearer " + login.access_token
    // The expiry is stored along with the token, as a session needs both.
    NmgApplication.instance.preferences.expiredIn = login.expires_in
}

/** The plan screen against the stand-in API and the stand-in Play Store, which takes no payment. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionActivityTest {

    @Before
    fun pointAtStandIn() {
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun stop() = NewsApiServer.stop()

    @Test
    fun loggedOutTheLoginScreenOpens() {
        val history = Robolectric.buildActivity(SubscriptionHistoryActivity::class.java).setup().get()
        history.findViewById<View>(R.id.subscribeBtn).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(history).nextStartedActivity.component!!.className)
    }

    /** Where the view lies in its window. */
    private fun View.rect() = IntArray(2).also { getLocationInWindow(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun onAPhoneScreenThePlansNamesAndSubscribeShow() {
        PlayStore.install()
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val cards = activity.findViewById<LinearLayout>(R.id.subscriptionList)
        waitFor { cards.getChildAt(2).findViewById<ImageView>(R.id.promotionLblImg).drawable != null } // the yearly plan's label
        for (card in (0..2).map { cards.getChildAt(it) }) {
            // Rect.intersects is true when the two areas overlap at all, so no pixel of the icon
            // may cover the title.
            assertFalse(Rect.intersects(card.findViewById<View>(R.id.ic_check).rect(), card.findViewById<View>(R.id.title).rect()))
        }
        // The button's bottom edge must lie within the window's height, so it is not pushed off
        // screen.
        assertTrue(activity.findViewById<View>(R.id.button).rect().bottom <= activity.window.decorView.height)
    }

    @Test
    fun listsTheApiPlansAtTheStorePricesAndOnlyAPaidPurchaseIsUploaded() {
        logInDemo()
        val store = PlayStore.install()
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val cards = activity.findViewById<LinearLayout>(R.id.subscriptionList)
        val titles = { (0..2).map { cards.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() } }
        waitFor { titles().none { it.isEmpty() } }
        assertEquals(listOf("月費計劃", "季費計劃", "年費計劃"), titles())
        // The price shown for the second card comes from the store, not from the API.
        assertEquals("98", cards.getChildAt(1).findViewById<TextView>(R.id.price).text.toString())

        // Selects the second plan and then presses the button to buy it.
        cards.getChildAt(1).performClick()
        activity.findViewById<View>(R.id.button).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }

        // The store's answer is shown, nothing was uploaded and the screen stays open.
        assertEquals("No payment taken: the Play Store here is a stand-in", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<RelativeLayout>(R.id.progress_loading).visibility)
        assertFalse(activity.isFinishing)
        // The demo user already has two purchases; the count is unchanged because nothing was
        // uploaded.
        assertEquals(2, runBlocking { RepositoryImp().getPurchaseHistory(0, 10).data }.size)

        // Paid (the test's own call to the store): the receipt goes to the API and the screen closes.
        store.pay("emag_quarterly")
        waitFor { activity.isFinishing }
        val history = runBlocking { RepositoryImp().getPurchaseHistory(0, 10).data }
        // The new quarterly purchase is listed first, ahead of the two earlier monthly ones.
        assertEquals(listOf("emag_quarterly", "emag_monthly", "emag_monthly"), history.map { it.product_id })
    }
}
