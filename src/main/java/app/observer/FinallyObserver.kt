package app.observer

import androidx.lifecycle.Observer
import com.tormevia.nmg.activity.BaseViewModelActivity

/**
 * Tells the screen that a request has ended (the view model posts 200 after every run).
 */
class FinallyObserver<T>(private val activity: BaseViewModelActivity<*>) : Observer<Int?> {

    override fun onChanged(code: Int?) {
        activity.onFinally(code)
    }
}
