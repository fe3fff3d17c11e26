/*
 * Checks that an exception thrown inside a view model's launchUI comes back to the owning screen
 * as an error code. TestActivity and TestFragment record every code they are handed in their codes
 * list. An assertion on that list therefore shows both what arrived and how many times. Each test
 * throws an HttpException from launchUI, then idles the main looper so the error is delivered
 * before the list is read.
 */
package com.tormevia.nmg

import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.base.BaseFragment
import com.tormevia.nmg.activity.BaseViewModelActivity
import com.tormevia.nmg.viewmodel.BaseViewModel
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException
import retrofit2.Response

/**
 * A request that fails inside launchUI reaches the screen's checkCode (a fragment's onError) with the server's error
 * code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ErrorObserverTest {

    /**
     * Overrides checkCode to record the code instead of acting on it, and uses a platform layout
     * so the screen needs none of its own.
     */
    class TestActivity : BaseViewModelActivity<BaseViewModel>() {
        val codes = mutableListOf<String>()
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun getViewModelClass() = BaseViewModel::class.java
        override fun checkCode(code: String) {
            codes.add(code)
        }
    }

    class TestFragment : BaseFragment<BaseViewModel>() {
        val codes = mutableListOf<String>()
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun getViewModelClass() = BaseViewModel::class.java
        override fun onError(code: String) {
            codes.add(code)
        }
    }

    /**
     * Hosts the fragment in a plain FragmentActivity and commits synchronously, so the fragment is
     * already added when this returns.
     */
    private fun shownFragment(): TestFragment {
        val fragment = TestFragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /**
     * Builds the HttpException Retrofit raises for a non-2xx answer, with body as its JSON error
     * body.
     */
    private fun failWith(status: Int, body: String) =
        HttpException(Response.error<Any>(status, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun httpErrorCodeReachesCheckCode() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val body = """{"error":{"code":"00201001","message":"wrong password"}}"""
            .toResponseBody("application/json".toMediaType())
        activity.viewModel.launchUI { throw HttpException(Response.error<Any>(400, body)) }
        // Runs the main-looper work queued by launchUI, so codes is filled before the assertion
        // reads it.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("00201001"), activity.codes)
    }

    @Test
    fun aServerErrorReachesTheFragment() {
        val fragment = shownFragment()
        // An empty 500 body carries no error code, and the code expected here is the fixed text
        // http error.
        fragment.viewModel.launchUI { throw failWith(500, "") }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("http error"), fragment.codes)
    }

    @Test
    fun aFragmentWhoseViewCameBackHearsAnErrorOnce() {
        val fragment = shownFragment()
        val manager = fragment.parentFragmentManager
        // Detaching and then attaching recreates the fragment's view. A single recorded code shows
        // the error is heard once, not once for each view the fragment has had.
        manager.beginTransaction().detach(fragment).commitNow()
        manager.beginTransaction().attach(fragment).commitNow()
        fragment.viewModel.launchUI { throw failWith(400, """{"error":{"code":"00201001","message":"wrong password"}}""") }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("00201001"), fragment.codes)
    }
}
