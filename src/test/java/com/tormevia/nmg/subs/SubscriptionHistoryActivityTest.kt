package com.tormevia.nmg.subs

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.SubscriptionHistoryActivity
import com.tormevia.nmg.model.PurchaseReceipt
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.PlayStore
import stubs.server.NewsApiServer

/** The demo user's purchases from the stand-in API, 10 a page, each further page by scrolling to the end. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionHistoryActivityTest {

    @Before
    fun pointAtStandIn() {
        RetrofitClient.baseUrl = NewsApiServer.start()
    }

    @After
    fun stop() = NewsApiServer.stop()

    private fun rows(list: RecyclerView) = (0 until list.adapter!!.itemCount).count { list.adapter!!.getItemViewType(it) == 2 }

    /** Scrolls to the last row and lets the list come to rest there, as a user's fling does. */
    private fun scrollToEnd(list: RecyclerView) {
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        waitFor {
            (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == list.adapter!!.itemCount - 1
        }
        val setScrollState = RecyclerView::class.java.getDeclaredMethod("setScrollState", Int::class.java)
        setScrollState.isAccessible = true
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_DRAGGING)
        setScrollState.invoke(list, RecyclerView.SCROLL_STATE_IDLE)
    }

    @Test
    fun showsThePurchasesPageByPage() {
        logInDemo()
        // The demo user has 2 purchases; 19 more (unverified rows) make 3 pages.
        runBlocking { repeat(19) { RepositoryImp().uploadReceipt(PurchaseReceipt(RetrofitClient.token, "receipt-$it", "emag_monthly")) } }
        val activity = Robolectric.buildActivity(SubscriptionHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        PlayStore.install()

        waitFor { rows(list) > 0 }
        assertEquals(10, rows(list))
        scrollToEnd(list)
        waitFor { rows(list) > 10 }
        assertEquals(20, rows(list))
        scrollToEnd(list)
        waitFor { rows(list) > 20 }
        assertEquals(21, rows(list))
        // header + 21 rows; the loading footer is gone after the short last page
        assertEquals(22, list.adapter!!.itemCount)
    }
}
