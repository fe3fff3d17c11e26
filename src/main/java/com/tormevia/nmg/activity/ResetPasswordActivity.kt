/*
 * Shows a screen where the user enters an email address to request a password reset. Pressing the
 * send button checks the trimmed address is not empty, shows a loading overlay and calls
 * `repository.forgetPwd` inside the view model's `launchUI` block. When the result comes back, the
 * overlay is hidden. A successful status shows the tip dialog with a confirmation message, and a
 * failed one shows the error's message as a toast. Tapping the background area hides the soft
 * keyboard.
 */
package com.tormevia.nmg.activity

import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.prefs.AnalyticsTracker
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.R.id
import com.tormevia.nmg.model.StatusResult
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.viewmodel.BaseViewModel
import com.tormevia.nmg.widget.TipDialog

class ResetPasswordActivity : BaseViewModelActivity<BaseViewModel>() {

    /**
     * A single repository instance is held for the activity's lifetime and used for every send
     * press.
     */
    private val repository = RepositoryImp()

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AnalyticsTracker.instance.trackScreen(this, "forgot_password_view")
    }

    override fun getLayoutId(): Int = R.layout.activity_reset_pwd

    override fun initViews() {
        findViewById<TextView>(id.tv_title).text = "重設密碼"
        findViewById<RelativeLayout>(id.rl_share).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(id.rl_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(id.tv_back).setOnClickListener {
            finish()
        }

        // A tap outside the field dismisses the keyboard, using the email field's window token.
        findViewById<RelativeLayout>(id.rl_login_view).setOnClickListener {
            val inputManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.hideSoftInputFromWindow(findViewById<EditText>(id.el_email).windowToken, 0)
        }

        findViewById<TextView>(id.btn_send).setOnClickListener {
            val email = findViewById<EditText>(id.el_email).text.toString().trim()
            if (email.isEmpty()) {
                Toast.makeText(this@ResetPasswordActivity, "電郵不能為空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // The overlay goes up before the coroutine starts, and the coroutine hides it again
            // once `forgetPwd` returns.
            findViewById<RelativeLayout>(id.progress_loading).visibility = View.VISIBLE
            getViewModel().launchUI {
                val statusResult: StatusResult = repository.forgetPwd(email)
                findViewById<RelativeLayout>(id.progress_loading).visibility = View.GONE
                if (statusResult.status) {
                    findViewById<TipDialog>(id.tip_dialog).visibility = View.VISIBLE
                    findViewById<TipDialog>(id.tip_dialog).setTvContent("我們已發送電郵至登記帳號，\n請按指示進行更新。")
                } else {
                    // A failed result with a null `error` shows nothing, so only the hidden
                    // overlay signals that the request ended.
                    statusResult.error?.let { showToast(it.message) }
                }
            }
        }

    }

    override fun loadData() {
    }

    /**
     * Whatever the base class does with the code, the loading overlay is hidden afterwards so it
     * is not left on screen.
     */
    override fun checkCode(code: String) {
        super.checkCode(code)
        findViewById<RelativeLayout>(id.progress_loading).visibility = View.GONE
    }
}
