/*
 * Re-authenticates the signed-in user before deleting their account. The user can confirm by email
 * and password, by Facebook or by Google, and each route produces a LoginResult that goes to
 * handleLoginResult. That method fetches the profile for the returned token and compares its user
 * id with the id held by NmgApplication. Only on a match does it call the delete API, and on
 * success it clears stored login data, resets tracking ids, posts EventBus events and shows a
 * dialog that leads back to MainActivity. One isLoading flag, shared by all three routes, guards
 * against starting a second request while one is in flight.
 */
package com.tormevia.nmg.activity.account

import android.accounts.Account
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog


import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult as FacebookLoginResult
import com.google.android.gms.auth.GoogleAuthUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.BaseViewModelActivity
import com.tormevia.nmg.activity.MainActivity
import com.tormevia.nmg.activity.doLaunch
import com.tormevia.nmg.extension.defaultDelay
import com.tormevia.nmg.extension.setClickListener
import com.tormevia.nmg.model.LoginResult
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.TrackingManager
import com.tormevia.nmg.viewmodel.BaseViewModel
import com.tormevia.nmg.widget.CommonTextInputView

import kotlinx.android.synthetic.main.activity_account_deletion_verify.*

import org.greenrobot.eventbus.EventBus

class AccountDeletionVerifyActivity : BaseViewModelActivity<BaseViewModel>() {
    /**
     * Serves the login, profile, deletion and post-deletion user-id calls for every route.
     */
    private val repository = RepositoryImp()

    /**
     * Set true when a request starts. It is cleared by the failure and success paths that hide
     * progress_loading, and checked by the delete click and both social callbacks before they
     * launch anything.
     */
    private var isLoading = false
    /**
     * Receives every activity result whose request code is not the Google one, forwarded from
     * onActivityResult, so the Facebook callback registered in setupSocialLogin fires.
     */
    private lateinit var callbackManager: CallbackManager
    private lateinit var mGoogleSignInClient: GoogleSignInClient

    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java
    override fun getLayoutId(): Int = R.layout.activity_account_deletion_verify
    override fun getPageName(): String? = "account_settings"
    override fun getPagePath(): String = "/my-account/account_deletion/confirmation"

    override fun onCreate(savedInstanceState: Bundle?) {
        callbackManager = CallbackManager.Factory.create()

        // Configure Google Sign In
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestServerAuthCode(resources.getString(R.string.google_app_token))
            .requestEmail()
            .build()
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        // Clearing any cached Google sign-in makes the later signInIntent show the account picker
        // instead of silently reusing the previous account.
        mGoogleSignInClient.signOut()

        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        // Setup header
        tv_title.text = "請求刪除帳戶"
        tv_title.setTypeface(null, Typeface.BOLD)
        rl_share.visibility = View.GONE
        rl_back.setClickListener({ onBackClick(it) }, defaultDelay())

        // Setup delete button
        btn_confirm.setOnClickListener { onDeleteAccountClick(it) }

        // Setup social login
        setupSocialLogin()

        // Setup input validation
        setupInputValidation()

        // Initial button state
        btn_confirm.isEnabled = false
    }

    override fun initData() {
        // No initial data loading required
    }

    private fun setupSocialLogin() {
        // Facebook login callback
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<FacebookLoginResult> {
            override fun onSuccess(result: FacebookLoginResult) {
                val accessToken = result.accessToken.token
                // Facebook success can arrive while an email or Google request is running, and
                // this check drops it. loginWithSocial is suspend, hence launchUI.
                if (!isLoading) {
                    getViewModel().launchUI {
                        loginWithSocial("facebook", accessToken)
                    }
                }
            }

            // Cancel and error need no cleanup, because loading state is only set inside
            // loginWithSocial, which has not run yet.
            override fun onCancel() {}

            override fun onError(error: FacebookException) {}
        })

        // Facebook login button
        ivFacebookLogin.setClickListener({ onFacebookLoginClick(listOf("email"), it) })

        // Google login button
        ivGoogleLogin.setClickListener({ onGoogleLoginClick(it) })
    }

    /**
     * Both inputs share one watcher body, so editing either field re-checks both. For example,
     * email "a@b" with an empty password keeps the button disabled. A password of only spaces
     * enables it, but the trim in onDeleteAccountClick then turns it empty and shows the toast.
     */
    private fun setupInputValidation() {
        listOf<CommonTextInputView>(inputEmail, inputPassword).forEach { input ->
            input.findViewById<EditText>(R.id.edtInput).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                override fun afterTextChanged(s: Editable?) {
                    btn_confirm.isEnabled = !inputEmail.text.isNullOrEmpty() && !inputPassword.text.isNullOrEmpty()
                }
            })
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    /**
     * Checks run in order: tracking, network, the in-flight guard, then input validation. The
     * click is tracked even when it is later rejected.
     */
    private fun onDeleteAccountClick(view: View) {
        // Clear focus from input fields
        inputEmail.clearFocus()
        inputPassword.clearFocus()
        view.requestFocus()

        // Track the delete button click event
        TrackingManager.instance.trackEvent("account_delete_btn_click", null, this)

        // Check network connectivity
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // activeNetworkInfo is null when no network exists, so both cases show the same no-network
        // toast.
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
            Toast.makeText(this, "尚未連接網絡", Toast.LENGTH_LONG).show()
            return
        }

        if (isLoading) return

        val email = inputEmail.text.toString().trim()
        val password = inputPassword.text.toString().trim()

        // Validate inputs
        when {
            email.isEmpty() -> {
                Toast.makeText(this, "電郵不能為空", Toast.LENGTH_LONG).show()
                return
            }
            password.isEmpty() -> {
                Toast.makeText(this, "密碼不能為空", Toast.LENGTH_LONG).show()
                return
            }
        }

        // Hide keyboard and show loading
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(inputPassword.windowToken, 0)
        inputPassword.clearFocus()
        inputPassword.isFocusable = true
        progress_loading.visibility = View.VISIBLE
        // isLoading is set here, before the coroutine launches, so a second tap is rejected at the
        // guard above while the login is in flight.
        isLoading = true

        // Verify the credentials, then delete the account
        getViewModel().launchUI {
            performAccountDeletion(email, password)
        }
    }

    /**
     * The email login is used only to prove the credentials and obtain a token. On error, state is
     * reset and the server message is toasted before handleLoginResult can run.
     */
    private suspend fun performAccountDeletion(email: String, password: String) {
        val loginResult = repository.loginWithEmail(RetrofitClient.token, email, password)
        if (loginResult.error != null) {
            isLoading = false
            progress_loading.visibility = View.INVISIBLE
            showToast(loginResult.error?.message)
            // onError repeats the reset above, keeping this path in step with any other caller of
            // the override.
            onError("")
            return
        }
        handleLoginResult(loginResult)
    }

    /**
     * accessList is always listOf("email") here. Logging out first forces a fresh Facebook login,
     * and its result comes back through onActivityResult and callbackManager to the callback
     * registered in setupSocialLogin.
     */
    private fun onFacebookLoginClick(accessList: List<String>, view: View) {
        TrackingManager.instance.trackEvent("facebook_login", null, this)

        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
            Toast.makeText(this, "尚未連接網絡", Toast.LENGTH_LONG).show()
            return
        }

        LoginManager.getInstance().logOut()
        LoginManager.getInstance().logInWithReadPermissions(this, accessList)
    }

    private fun onGoogleLoginClick(view: View) {
        TrackingManager.instance.trackEvent("login_google", null, this)

        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        if (activeNetworkInfo == null || !activeNetworkInfo.isAvailable) {
            Toast.makeText(this, "尚未連接網絡", Toast.LENGTH_LONG).show()
            return
        }

        val signInIntent = mGoogleSignInClient.signInIntent
        // 1004 must match the check in onActivityResult, which is the only place the Google result
        // is read.
        startActivityForResult(signInIntent, 1004)
    }

    /**
     * Unlike the email route, this method sets the loading state itself, because it is reached
     * from SDK callbacks rather than a button handler.
     */
    private suspend fun loginWithSocial(type: String, accessToken: String) {
        progress_loading.visibility = View.VISIBLE
        isLoading = true

        val loginResult = repository.loginWithSocial(RetrofitClient.token, type, accessToken)
        if (loginResult.error != null) {
            isLoading = false
            progress_loading.visibility = View.INVISIBLE
            showToast(loginResult.error?.message)
            onError("")
            return
        }
        handleLoginResult(loginResult)
    }

    /**
     * Shared final step for all three routes, in order: token check, identity match, deletion,
     * local cleanup.
     */
    private suspend fun handleLoginResult(loginResult: LoginResult) {
        val accessToken = loginResult.access_token
        if (accessToken.isNullOrEmpty()) return

        // Fetch user profile to verify identity
        val userProfileResult = repository.getUserInfo(accessToken, "0")
        val userId = userProfileResult.user_id
        // This prevents deleting an account other than the one signed in. For example, if the
        // re-authenticated profile's user_id is 123 and the app holds 456, a mismatch dialog is
        // shown and deleteAccount is never called.
        if (userId != NmgApplication.getInstance().userId) {
            isLoading = false
            progress_loading.visibility = View.INVISIBLE
            // The impression flag is false for a mismatch and true after a successful deletion.
            TrackingManager.instance.trackImpression("account_delete_popup_impression", false, this)
            showDialog(
                "帳戶匹配失敗",
                "賬戶資料不一致，請重試",
                DialogInterface.OnClickListener { dialog, which -> onDialogDismiss(dialog, which) }
            )
            return
        }

        // Call the delete account API
        val deleteResult = repository.deleteAccount()
        if (deleteResult.status) {
            isLoading = false
            progress_loading.visibility = View.INVISIBLE

            // Clear user data
            NmgApplication.getInstance().preferences.accessToken = ""
            NmgApplication.getInstance().preferences.refreshToken = ""
            NmgApplication.getInstance().preferences.loginType = 0
            NmgApplication.getInstance().preferences.loggedIn = false
            NmgApplication.getInstance().preferences.expiredIn = 0
            NmgApplication.getInstance().setUserId("0")

            // Reset tracking user ID
            TrackingManager.instance.setLoginUserId(null)
            // The tracking user id is replaced only when the getUserId call reports status 1.
            // Otherwise it stays cleared by setLoginUserId(null).
            val currentUserResult = repository.getUserId(RetrofitClient.token)
            if (currentUserResult.status == 1) {
                TrackingManager.instance.setUserId(currentUserResult.user_id.toString())
            }

            // Post events
            EventBus.getDefault().post(NmgMessageEvent.LoginOut())
            EventBus.getDefault().post(NmgMessageEvent.AccountDeleted())

            // Track success
            TrackingManager.instance.trackImpression("account_delete_popup_impression", true, this)

            // Show success dialog; its button returns to MainActivity
            showDialog(
                "帳戶已被刪除",
                "您的帳戶已被刪除, 返回繼續瀏覽",
                DialogInterface.OnClickListener { dialog, which ->
                    navigateToMain()
                }
            )
        } else {
            // A false status only hides the spinner, with no message, and the user can press
            // confirm again.
            isLoading = false
            progress_loading.visibility = View.INVISIBLE
        }
    }

    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP, if MainActivity already exists in the task, every activity above it,
        // including this one, is finished.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }

    /**
     * The dialog can be closed only through its single positive button, because touch-outside and
     * back-cancel are both disabled.
     */
    private fun showDialog(title: String, message: String, positiveAction: DialogInterface.OnClickListener) {
        val builder = AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
        builder.setPositiveButton("返回", positiveAction)
        val alertDialog = builder.create()
        alertDialog.setCanceledOnTouchOutside(false)
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * The mismatch dialog's button only closes the dialog, which leaves the user on this screen to
     * retry.
     */
    private fun onDialogDismiss(dialog: DialogInterface, which: Int) {
    }

    /**
     * Hides loading state only. The code argument is not used here.
     */
    override fun onError(code: String) {
        isLoading = false
        progress_loading.visibility = View.INVISIBLE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 1004) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when sign-in failed or was cancelled, and the
                // catch below just logs it.
                val account = task.getResult<ApiException>(ApiException::class.java)!!
                val email = account.email
                // The Account is built from the signed-in email with the standard Google account
                // type, as getToken requires.
                val mAccount = Account(email, "com.google")

                doLaunch {
                    // getToken is a blocking call. A null token becomes "", which still goes to
                    // loginWithSocial.
                    val accessToken = GoogleAuthUtil.getToken(this@AccountDeletionVerifyActivity, mAccount, "oauth2:profile") ?: ""
                    // isLoading is checked only after the token is fetched, so a request started
                    // meanwhile still wins.
                    if (!isLoading) {
                        getViewModel().launchUI {
                            loginWithSocial("google", accessToken)
                        }
                    }
                }
            } catch (e: ApiException) {
                e.printStackTrace()
            }
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }
        // super runs for both branches, after the result is handled here.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
