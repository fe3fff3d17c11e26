/*
 * Builds MainActivity against NewsApiServer and checks two things: that the OpenCollectPage and
 * OpenSearchPage EventBus events move its pager to tabs 1 and 2 without starting another screen,
 * and that destroying extra copies of the screen ends the scheduled-pool threads they started.
 * Each test starts the server and providers itself before building the activity. After each test,
 * stop destroys the kept controller and stops the server.
 */
package com.tormevia.nmg.activity

import androidx.viewpager.widget.ViewPager
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.waitFor
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.StartApp
import stubs.server.NewsApiServer

/**
 * MainActivity's pager follows OpenCollectPage and OpenSearchPage, the article screens' links to its tabs; a screen
 * that is closed leaves no thread of its own behind.
 */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    /**
     * Every test must assign it, or stop throws when it reads it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun stop() {
        controller.destroy()
        NewsApiServer.stop()
    }

    @Test
    fun openEventsSwitchToTheirTab() {
        RetrofitClient.baseUrl = NewsApiServer.start()
        StartApp.createProviders()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val pager = main.findViewById<ViewPager>(R.id.mainViewPage)

        EventBus.getDefault().post(NmgMessageEvent.OpenCollectPage())
        // Read straight after post returns, so the tab switch must happen during the post itself.
        assertEquals(1, pager.currentItem)
        // The collect page opens as a tab of this screen, not as a new activity.
        assertNull(shadowOf(main).nextStartedActivity)

        // The search event carries its query text.
        EventBus.getDefault().post(NmgMessageEvent.OpenSearchPage("美食"))
        assertEquals(2, pager.currentItem)
    }

    /** Live threads of scheduled thread pools, running a task or waiting for the next. */
    private fun scheduledPoolThreads() = Thread.getAllStackTraces().count { (thread, stack) ->
        thread.isAlive && stack.any { it.className.startsWith("java.util.concurrent.ScheduledThreadPoolExecutor") }
    }

    @Test
    fun recreatedScreensLeaveNoRefreshThreadsBehind() {
        RetrofitClient.baseUrl = NewsApiServer.start()
        StartApp.createProviders()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Baseline taken with one screen open; that screen's own threads stay alive and are part
        // of the count.
        val shown = scheduledPoolThreads()
        // Each extra screen is created, resumed and destroyed at once.
        repeat(3) { Robolectric.buildActivity(MainActivity::class.java).setup().destroy() } // as on rotation
        // Threads end some time after destroy, so the count is polled until it falls back to the
        // baseline.
        waitFor("the closed screens' threads to end") { scheduledPoolThreads() <= shown }
    }
}
