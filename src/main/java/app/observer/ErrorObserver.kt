/*
 * Sorts each posted error by type: a timeout, a server message exception, an HTTP error, and
 * anything else taken as a connection problem. Every branch ends with one checkCode call carrying
 * a code string, so the screen always gets a code once an exception arrives.
 */
package app.observer

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tormevia.nmg.activity.BaseViewModelActivity
import com.tormevia.nmg.model.ResponseData
import com.tormevia.nmg.net.BaseRepository
import kotlinx.coroutines.TimeoutCancellationException
import retrofit2.HttpException

/**
 * Shows what went wrong with a screen's request and hands the error code to its checkCode, so
 * the screen can leave its loading state. Same messages as app.base.ErrorHandler for fragments.
 */
class ErrorObserver<T>(private val activity: BaseViewModelActivity<*>) : Observer<Any?> {

    override fun onChanged(obj: Any?) {
        // A null value returns at once, with no toast and no checkCode.
        val throwable = obj as Exception? ?: return
        if (throwable is TimeoutCancellationException) {
            activity.showToast("請求超時")
            activity.checkCode("timeout")
        } else if (throwable is BaseRepository.ErrorMessageException) {
            throwable.message?.let { activity.showToast(it) }
            activity.checkCode(throwable.code)
        } else if (throwable is HttpException) {
            var code = "http error"
            // Only a 400 has its body parsed; any other status gives "http error" without a toast.
            if (throwable.code() == 400) {
                try {
                    val type = object : TypeToken<ResponseData<Any>>() {}.type
                    // An empty or unparseable body, or one without an error field, lands in the
                    // catch.
                    val data: ResponseData<Any> = Gson().fromJson(throwable.response()?.errorBody()?.string(), type)
                    code = data.error.code
                    // An expired access token is only logged, never shown as a toast.
                    if (code == "00101008") {
                        Log.d(activity.javaClass.simpleName, "Access token expired")
                    } else {
                        activity.showToast(data.error.message)
                    }
                } catch (e: Exception) {
                    code = "http error"
                }
            }
            activity.checkCode(code)
        } else {
            // Any other exception: with a network present, the server counts as unreachable;
            // without one, onError also runs.
            val cm = activity.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isAvailable) {
                activity.showToast("無法連接伺服器")
            } else {
                activity.onError()
                activity.showToast("尚未連接網絡")
            }
            activity.checkCode("http error")
        }
    }
}
