/*
 * Turns each exception posted to an observed LiveData into feedback on the owning fragment: a
 * toast where one applies, plus an onError code. Timeouts, repository error messages and HTTP
 * errors each get their own branch. Any other exception is treated as a connection failure. For
 * that case the device's network state decides between a server-unreachable message and a reload
 * followed by a no-network message.
 */
package app.base

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.tormevia.nmg.model.ResponseData
import com.tormevia.nmg.net.BaseRepository
import kotlinx.coroutines.TimeoutCancellationException
import retrofit2.HttpException

class ErrorHandler<T>(private val view: BaseFragment<*>) : Observer<Any?> {

    override fun onChanged(obj: Any?) {
        // A null value returns at once, so posting null to clear the LiveData produces no toast or
        // callback.
        val throwable = obj as Exception? ?: return
        if (throwable is TimeoutCancellationException) {
            view.showToast("請求超時")
            view.onError("timeout")
        } else if (throwable is BaseRepository.ErrorMessageException) {
            // An ErrorMessageException with a null message triggers neither the toast nor onError.
            throwable.message?.let {
                view.showToast(it)
                view.onError("")
            }
        } else if (throwable is HttpException) {
            // Only 400 responses are parsed; other HTTP codes reach onError with no toast.
            if (throwable.code().equals(400)) {
                try {
                    val type = object : TypeToken<ResponseData<Any>>() {}.type
                    val gson = Gson()
                    // Parse failures, including a missing or malformed error body, land in the
                    // catch below and report "http error".
                    val data: ResponseData<Any> = gson.fromJson(throwable.response()?.errorBody()?.string(), type)
                    // A null error message returns before onError, so the fragment gets no
                    // callback at all in that case.
                    val msg: String = data.error.message ?: return
                    view.onError(data.error.code)
                    // This code is only logged and never shown as a toast, although onError has
                    // already received it above.
                    if (data.error.code == "00101008") {
                        Log.d(view.className, "Access token expired")
                    } else {
                        view.showToast(msg)
                    }
                } catch (e: Exception) {
                    view.onError("http error")
                }
            } else {
                view.onError("http error")
            }
        } else {
            val cm = view.context!!
                    .applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo != null && netInfo.isAvailable) {
                view.showToast("無法連接伺服器")
                view.onError("http error")
            } else {
                // onReload runs only when no active network is reported, before the toast and the
                // error callback.
                view.onReload()
                view.showToast("尚未連接網絡")
                view.onError("http error")
            }
        }
    }

}
