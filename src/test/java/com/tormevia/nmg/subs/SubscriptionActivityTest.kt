package com.tormevia.nmg.subs

import android.view.View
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
import com.tormevia.nmg.viewmodel.BillingClientLifecycle.ClientSetup
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.NewsApiServer

/** The plan screen against the stand-in API; Robolectric has no Play Store, so no purchase can pass. */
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

    @Test
    fun listsTheApiPlansAndAPurchaseEndsUnpaid() {
        StoreWithPlans.logInDemo()
        val activity = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        val billing = NmgApplication.instance.billingClientLifecycle
        StoreWithPlans.waitFor { billing.clientSetup.value != ClientSetup.UNKNOWN }
        // The real client finds no store on this device.
        assertEquals(ClientSetup.FAILED, billing.clientSetup.value)

        StoreWithPlans.connect()
        val cards = activity.findViewById<LinearLayout>(R.id.subscriptionList)
        StoreWithPlans.waitFor { cards.visibility == View.VISIBLE }
        val titles = (0..2).map { cards.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }
        assertEquals(listOf("月費計劃", "季費計劃", "年費計劃"), titles)
        assertEquals("60", cards.getChildAt(1).findViewById<TextView>(R.id.price).text.toString())

        cards.getChildAt(1).performClick()
        activity.findViewById<View>(R.id.button).performClick()
        StoreWithPlans.waitFor { ShadowToast.getTextOfLatestToast() != null }

        // The store's answer is shown, nothing was uploaded and the screen stays open.
        assertNotNull(ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, activity.findViewById<RelativeLayout>(R.id.progress_loading).visibility)
        assertFalse(activity.isFinishing)
        val history = runBlocking { RepositoryImp().getPurchaseHistory(0, 10).data }
        assertEquals(2, history.size)
    }
}
