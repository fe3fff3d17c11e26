package com.tormevia.nmg

import android.os.Looper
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
 * A request that fails inside launchUI reaches the screen's checkCode with the server's error code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ErrorObserverTest {

    class TestActivity : BaseViewModelActivity<BaseViewModel>() {
        val codes = mutableListOf<String>()
        override fun getLayoutId() = android.R.layout.simple_list_item_1
        override fun getViewModelClass() = BaseViewModel::class.java
        override fun checkCode(code: String) {
            codes.add(code)
        }
    }

    @Test
    fun httpErrorCodeReachesCheckCode() {
        val activity = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        val body = """{"error":{"code":"00201001","message":"wrong password"}}"""
            .toResponseBody("application/json".toMediaType())
        activity.viewModel.launchUI { throw HttpException(Response.error<Any>(400, body)) }
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("00201001"), activity.codes)
    }
}
