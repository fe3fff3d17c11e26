package com.tormevia.nmg.activity

import android.accounts.Account
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.lifecycle.ViewModelProviders

import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.viewmodel.BaseViewModel

import app.prefs.AnalyticsTracker

import kotlinx.android.synthetic.main.activity_login.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Login screen for email, Facebook and Google sign-in. A successful login stores the tokens, loads
 * user info, opens MainActivity and posts LoginSuccess. This screen does not finish itself
 * afterwards.
 */
class LoginActivity : BaseViewModelActivity<BaseViewModel>() {
    lateinit var callbackManager: CallbackManager
    lateinit var mGoogleSignInClient: GoogleSignInClient
    var passwordVisible: Boolean = false
    val repository = RepositoryImp()

    override fun onCreate(savedInstanceState: Bundle?) {
        // These fields are all set before super.onCreate, so any code it runs can already read
        // them.
        viewModel = ViewModelProviders.of(this).get(BaseViewModel::class.java)
        callbackManager = CallbackManagerImpl()
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode(resources.getString(R.string.google_app_token))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        // Clears the cached Google account so the sign-in intent offers the account chooser again
        // instead of reusing the last account.
        mGoogleSignInClient.signOut()
        // Unregistered in onDestroy. While registered, finishLoginActivity events close this
        // screen.
        EventBus.getDefault().register(this)
        super.onCreate(savedInstanceState)
        AnalyticsTracker.instance.trackScreen(this, "user_login_view")
    }

    override fun getLayoutId(): Int = R.layout.activity_login
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.finishLoginActivity) {
        this.finish()
    }

    /**
     * Blocks overlapping login requests. It is cleared when a request returns or checkCode runs.
     */
    private var isLoggingIn: Boolean = false;

    /**
     * Resets the busy flag and spinner so a failed request does not leave login blocked.
     */
    override fun checkCode(code: String) {
        super.checkCode(code)
        isLoggingIn = false
        progress_loading.visibility = View.GONE;
    }

    /**
     * Null when the intent has no "from" extra. "guide" hides back and shows skip; any other value
     * does the reverse.
     */
    var fromSource: String? = ""


    override fun loadData() {

    }

    override fun initViews() {
        tv_title.text = "會員登入"
        fromSource = intent.getStringExtra("from")
        if (fromSource == "guide") {
            rl_back.visibility = View.GONE
        } else {
            tv_skip.visibility = View.GONE
        }

        rl_back.setOnClickListener(ActionClickListener(1, this))
        tv_skip.setOnClickListener(ActionClickListener(2, this))
        rl_login_view.setOnClickListener(ActionClickListener(3, this))
        tv_register.setOnClickListener(ActionClickListener(4, this))
        tv_forget_pwd.setOnClickListener(ActionClickListener(5, this))
        iv_password_hide.setOnClickListener(ActionClickListener(6, this))

        btn_login.setOnClickListener {
            val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo == null || !netInfo.isAvailable) {
                Toast.makeText(this, "尚未連接網絡", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            if (isLoggingIn) {
                return@setOnClickListener
            }
            // Input is trimmed, so a whitespace-only email or password counts as empty.
            val email = el_email.text.toString().trim()
            val pwd = et_password.text.toString().trim()
            if (email.isEmpty()) {
                Toast.makeText(this, "電郵不能為空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            if (pwd.isEmpty()) {
                Toast.makeText(this, "密碼不能為空", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            progress_loading.visibility = View.VISIBLE;
            // Set before the coroutine starts, so a second tap during the request returns early.
            isLoggingIn = true
            viewModel.launchUI {
                val loginResult = repository.loginWithEmail(
                    RetrofitClient.token,
                    email,
                    pwd
                )
                isLoggingIn = false
                progress_loading.visibility = View.GONE;
                if (loginResult.error != null) {
                    showToast(loginResult.error!!.message)
                    checkCode("")
                    return@launchUI
                }
                // The email path requires a refresh token, while the social path checks the access
                // token. On an empty token the screen stays as it is with the spinner hidden.
                if (loginResult.refresh_token.isNullOrEmpty()) {
                    return@launchUI
                }
                // Stored with its scheme, e.g. "abc" becomes "Bearer abc". Readers must not prefix
                // it again.
                NmgApplication.instance.preferences.accessToken = "Bearer " + loginResult.access_token
                NmgApplication.instance.preferences.refreshToken = loginResult.refresh_token
                NmgApplication.instance.preferences.expiredIn = loginResult.expires_in
                // Runs only after the new tokens are saved.
                var userInfoResult = repository.getUserInfo("0")
                NmgApplication.instance.setUserId(userInfoResult.user_id)
                AnalyticsTracker.instance.setUserInfo(userInfoResult)

                var i = Intent(this@LoginActivity, MainActivity::class.java)
                startActivity(i)
                EventBus.getDefault().post(NmgMessageEvent.LoginSuccess())
            }

        }


        LoginManager.getInstance()
            .registerCallback(callbackManager, object : FacebookCallback<LoginResult> { // 注册回调
                override fun onCancel() {

                }

                override fun onError(error: FacebookException?) {

                }

                override fun onSuccess(result: LoginResult?) {
                    // A missing Facebook token is sent as an empty string.
                    loginWithSocial("facebook", result?.accessToken?.token ?: "")
                }
            })
        // Only the email permission is requested from Facebook.
        var readPermissions = ArrayList<String>()
        readPermissions.add("email")
        login_button.setOnClickListener {
            val cm = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo = cm.activeNetworkInfo
            if (netInfo == null || !netInfo.isAvailable) {
                Toast.makeText(this, "尚未連接網絡", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(this, readPermissions)
        }
        sign_in_button.setOnClickListener(ActionClickListener(0, this))
    }

    /**
     * Shared by Facebook and Google; type is "facebook" or "google". Returns at once while another
     * login is in progress.
     */
    fun loginWithSocial(type: String?, socialToken: String) {
        if (isLoggingIn) {
            return
        }

        viewModel.launchUI {
            progress_loading.visibility = View.VISIBLE;
            isLoggingIn = true
            val loginResult = repository.loginWithSocial(
                RetrofitClient.token,
                type,
                socialToken
            )
            isLoggingIn = false
            progress_loading.visibility = View.GONE;

            if (loginResult.error != null) {
                showToast(loginResult.error!!.message)
                checkCode("")
                return@launchUI
            }
            if (loginResult.access_token.isNullOrEmpty()) {
                return@launchUI
            }
            NmgApplication.instance.preferences.accessToken = "Bearer " + loginResult.access_token
            NmgApplication.instance.preferences.refreshToken = loginResult.refresh_token
            NmgApplication.instance.preferences.expiredIn = loginResult.expires_in
            // Only the social path marks the session this way; email login never calls this.
            NmgApplication.instance.preferences.thirdLogin = true
            var userInfoResult = repository.getUserInfo("0")
            NmgApplication.instance.setUserId(userInfoResult.user_id)
            AnalyticsTracker.instance.setUserInfo(userInfoResult)
            var i = Intent(this@LoginActivity, MainActivity::class.java)
            startActivity(i)
            EventBus.getDefault().post(NmgMessageEvent.LoginSuccess())
        }
    }
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginActivity::class.java))
        }

        @JvmStatic
        fun launch(context: Context) = start(context)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // result of the Google sign-in screen
        if (requestCode == 1004) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {

                val signInAccount = task.getResult(ApiException::class.java)
                if (signInAccount != null) {
                    var account = Account(signInAccount.email, "com.google")
                    // GoogleAuthUtil.getToken must not be called on the main thread.
                    doLaunch {
                        var token = GoogleAuthUtil.getToken(
                            this@LoginActivity,
                            account,
                            "oauth2:" + "profile"
                        )

                        loginWithSocial("google", token ?: "")
                    }
                } else {
                    // A null account throws out of this method; only ApiException is caught below.
                    throw NullPointerException()
                }
            } catch (e: ApiException) {
                // A failed or cancelled Google sign-in is only logged. No toast is shown and the
                // busy flag is untouched.
                e.printStackTrace()
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }

        // Called for every result, after the local handling.
        super.onActivityResult(requestCode, resultCode, data)

    }
}
