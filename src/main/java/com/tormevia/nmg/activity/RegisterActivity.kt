/*
 * Registration screen that checks the agreement box, the network, and the email and password
 * fields, then calls signup through the repository inside the view model's launchUI block and
 * stores the returned tokens. The private click listener and the signup button share the
 * activity's boolean fields: agreed gates submission, loading blocks repeat taps while a request
 * runs, and two flags track each password field's display mode. On a result with a non-empty
 * refresh token, the screen opens MainActivity or closes, depending on the "from" extra, then
 * posts two EventBus events. checkCode also clears the loading state and spinner.
 */
package com.tormevia.nmg.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.text.style.URLSpan
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.R
import com.tormevia.nmg.model.LoginResult
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.viewmodel.BaseViewModel

import app.prefs.AnalyticsTracker

import app.shared.core.text.AgreementClickableSpan

import org.greenrobot.eventbus.EventBus

/**
 * getLayoutId and getViewModelClass give the base activity its layout and view model class; the
 * signup request runs through the inherited viewModel.launchUI.
 */
class RegisterActivity : BaseViewModelActivity<BaseViewModel>() {
    // Shared click handler: 0 = back, 1 = hide keyboard, 2 = agreement checkbox,
    // 3 = toggle confirm-password visibility, 4 = toggle password visibility
    private class ActionClickListener(private val action: Int, private val activity: RegisterActivity) :
        View.OnClickListener {
        /**
         * The view argument is ignored: the action fixed at construction picks the branch, so each
         * listener instance always does the same thing, and every branch reads and flips fields on
         * the activity it holds.
         */
        override fun onClick(view: View?) {
            when (action) {
                0 -> {
                    activity.finish()
                }
                1 -> {
                    val inputMethodManager =
                        activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    // The email field's window token tells the input method which window's
                    // keyboard to hide; flag 0 passes no extra hide options.
                    inputMethodManager.hideSoftInputFromWindow(activity.findViewById<EditText>(R.id.el_email).windowToken, 0)
                }
                2 -> {
                    // The flag is flipped before branching, so the UI follows the new value: going
                    // false to true tints the check image with colorPrimary and shows the checked
                    // drawable.
                    activity.agreed = !activity.agreed
                    if (activity.agreed) {
                        activity.findViewById<ImageView>(R.id.iv_check)
                            .setColorFilter(ContextCompat.getColor(activity, com.sundaymore.mobileapp.R.color.colorPrimary))
                        activity.findViewById<ImageView>(R.id.iv_check).setImageResource(com.sundaymore.mobileapp.R.drawable.checkbox_checked)
                    } else {
                        // The tint set in the checked branch is removed so the unchecked drawable
                        // draws in its own colours.
                        activity.findViewById<ImageView>(R.id.iv_check).clearColorFilter()
                        activity.findViewById<ImageView>(R.id.iv_check).setImageResource(com.sundaymore.mobileapp.R.drawable.checkbox_unchecked)
                    }
                }
                3 -> {
                    activity.passwordAgainVisible = !activity.passwordAgainVisible
                    if (activity.passwordAgainVisible) {
                        activity.findViewById<ImageView>(R.id.iv_password_again_hide)
                            .setImageResource(com.sundaymore.mobileapp.R.drawable.password_hide)
                        // HideReturnsTransformationMethod shows the text in plain form, and the
                        // icon resource is swapped together with the mode so icon and field stay
                        // in step.
                        activity.findViewById<EditText>(R.id.et_password_again).transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                    } else {
                        activity.findViewById<ImageView>(R.id.iv_password_again_hide)
                            .setImageResource(com.sundaymore.mobileapp.R.drawable.password_show)
                        activity.findViewById<EditText>(R.id.et_password_again).transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                }
                4 -> {
                    // Same pattern as case 3, but with its own flag and the first password field,
                    // so the two fields toggle independently.
                    activity.passwordVisible = !activity.passwordVisible
                    if (activity.passwordVisible) {
                        activity.findViewById<ImageView>(R.id.iv_password_hide)
                            .setImageResource(com.sundaymore.mobileapp.R.drawable.password_hide)
                        activity.findViewById<EditText>(R.id.et_password).transformationMethod =
                            HideReturnsTransformationMethod.getInstance()
                    } else {
                        activity.findViewById<ImageView>(R.id.iv_password_hide)
                            .setImageResource(com.sundaymore.mobileapp.R.drawable.password_show)
                        activity.findViewById<EditText>(R.id.et_password).transformationMethod =
                            PasswordTransformationMethod.getInstance()
                    }
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }
    }

    private var passwordVisible: Boolean = false
    private var passwordAgainVisible: Boolean = false
    /**
     * Set true just before the signup call and false when the call returns or checkCode runs;
     * while true, button taps return early.
     */
    private var loading: Boolean = false
    /**
     * Starts false, so every submit is refused until the checkbox has been tapped an odd number of
     * times.
     */
    private var agreed: Boolean = false
    private val repository = RepositoryImp()
    /**
     * Overwritten in initViews by the "from" extra; only the value "guide" changes what happens
     * after a successful signup.
     */
    private var source: String? = ""

    override fun getLayoutId(): Int =
        com.sundaymore.mobileapp.R.layout.activity_register

    override fun getViewModelClass(): Class<BaseViewModel> =
        BaseViewModel::class.java

    override fun initViews() {

        var titleTV: TextView = findViewById<TextView>(R.id.tv_title)
        titleTV.text = "用户登記"
        val shareRL: RelativeLayout = findViewById(R.id.rl_share)
        shareRL.visibility = View.INVISIBLE

        // getStringExtra gives null when the extra is absent, and null never equals "guide", so
        // such launches take the finish path.
        source = intent.getStringExtra("from")

        val rlBackRL: RelativeLayout = findViewById(R.id.rl_back)
        rlBackRL.setOnClickListener(ActionClickListener(0, this))

        val rlLoginViewRL: RelativeLayout = findViewById(R.id.rl_login_view)
        rlLoginViewRL.setOnClickListener(ActionClickListener(1, this))

        val iconCheckIV: ImageView = findViewById(R.id.iv_check)
        iconCheckIV.setOnClickListener(ActionClickListener(2, this))

        val loginBtn: Button = findViewById(R.id.btn_login)
        // Checks run in this order: agreement, network, loading guard, then fields; each failed
        // check shows a message and returns without touching loading.
        loginBtn.setOnClickListener {
            if (!agreed) {
                Toast.makeText(this,"請同意私隱條款",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            val cm: ConnectivityManager =
                applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null when no network is active, so both null and not-available
            // stop the submit.
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            if (activeNetwork == null || !activeNetwork.isAvailable) {
                Toast.makeText(this,"尚未連接網絡",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            if (this.loading) {
                return@setOnClickListener
            }

            // Trimming means an email of only spaces counts as empty, and spaces around the
            // passwords are dropped before the length check and before sending.
            val email = findViewById<EditText>(R.id.el_email).text.toString().trim()
            val password = findViewById<EditText>(R.id.et_password).text.toString().trim()
            val confirmPassopword = findViewById<EditText>(R.id.et_password_again).text.toString().trim()
            if (email.isEmpty()) {
                Toast.makeText(this,"電郵不能為空",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (password.isEmpty() || confirmPassopword.isEmpty()) {
                Toast.makeText(this,"密碼不能為空",Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // Length is counted after trimming: " abcdefg " becomes 7 characters and is rejected.
            if (password.length < 8 || confirmPassopword.length < 8) {
                showToast("密碼不能少於8位")
                return@setOnClickListener
            }
            // Only email and password go to signup; the confirmation field just has to match.
            if (password != confirmPassopword) {
                showToast("兩次輸入密碼不一致")
                return@setOnClickListener
            }
            val loadingLayout = this.findViewById<RelativeLayout>(R.id.progress_loading)
            loadingLayout.visibility = View.VISIBLE
            // loading is set only after every check passes, so a failed check never leaves the
            // guard on.
            this.loading = true
            // This block resumes after signup returns; loading and the spinner are reset before
            // the result is read, so the error and success branches both leave them cleared.
            viewModel.launchUI {
                var result: LoginResult =
                    repository.signup(RetrofitClient.token, email, password)
                loading = false
                val loadingLayout = findViewById<RelativeLayout>(R.id.progress_loading)
                loadingLayout.visibility = View.GONE
                // An error takes priority; with no error and a null or empty refresh_token,
                // neither branch runs, so the screen stays open with no message.
                if (result.error != null) {
                    showToast(result.error.message)
                } else if (!result.refresh_token.isNullOrEmpty()) {
                    // The access token is stored with the scheme prefix, e.g. "abc" is saved as
                    // "Bearer abc"; refresh token and expires_in are saved as returned.
                    NmgApplication.instance.preferences.accessToken = "Bearer " + result.access_token
                    NmgApplication.instance.preferences.refreshToken = result.refresh_token
                    NmgApplication.instance.preferences.expiredIn = result.expires_in

                    if (source == "guide") {
                        val mainIntent = Intent(this@RegisterActivity, MainActivity::class.java)
                        startActivity(mainIntent)
                    } else {
                        finish()
                    }

                    // finish only schedules the close, so these posts run on both branches, after
                    // the navigation call.
                    EventBus.getDefault().post(NmgMessageEvent.finishLoginActivity())
                    EventBus.getDefault().post(NmgMessageEvent.LoginSuccess())

                }
            }
        }


        val iconPasswordAgainIV: ImageView = findViewById(R.id.iv_password_again_hide)
        iconPasswordAgainIV.setOnClickListener(ActionClickListener(3, this))

        val iconPasswordIV: ImageView = findViewById(R.id.iv_password_hide)
        iconPasswordIV.setOnClickListener(ActionClickListener(4, this))

        // From API 24 the compact mode flag is passed; older versions use the one-argument
        // overload.
        val spanned = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(getString(com.sundaymore.mobileapp.R.string.html_tip_agreement), Html.FROM_HTML_MODE_COMPACT) else Html.fromHtml(getString(com.sundaymore.mobileapp.R.string.html_tip_agreement))
        val spannableStringBuilder = SpannableStringBuilder(spanned)
        // Only the first URLSpan is replaced; any later links in the string keep their plain
        // URLSpan behaviour.
        val firstSpan = spannableStringBuilder.getSpans(0, spanned.length, URLSpan::class.java).firstOrNull()
        if (firstSpan != null) {
            var spanStart = spannableStringBuilder.getSpanStart(firstSpan)
            val spanEnd = spannableStringBuilder.getSpanEnd(firstSpan)
            val spanFlags = spannableStringBuilder.getSpanFlags(firstSpan)
            val agreementClickableSpan = AgreementClickableSpan(
                this,
                spannableStringBuilder
            )
            // Reusing the start, end and flags puts the new span over the same text; removing the
            // URLSpan afterwards leaves only AgreementClickableSpan there.
            spannableStringBuilder.setSpan(agreementClickableSpan, spanStart, spanEnd, spanFlags)
            spannableStringBuilder.removeSpan(firstSpan)
        }

        findViewById<TextView>(R.id.tv_agreement).text = spannableStringBuilder
        // Without a LinkMovementMethod, taps on the TextView would not reach the clickable span.
        findViewById<TextView>(R.id.tv_agreement).movementMethod = LinkMovementMethod()

    }

    override fun loadData() {
    }

    /**
     * super runs first, then loading and the spinner are cleared, so after this call the button
     * accepts a new submit.
     */
    override fun checkCode(code: String) {
        super.checkCode(code)
        this.loading = false
        val loadingLayout = this.findViewById<RelativeLayout>(R.id.progress_loading)
        loadingLayout.visibility = View.GONE
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The screen view is recorded under "signup_view" after super.onCreate has finished.
        AnalyticsTracker.instance.trackScreen(this@RegisterActivity, "signup_view")
    }


}
