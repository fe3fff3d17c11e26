/*
 * Runs the guide screen, where the user either signs in with Facebook or taps through to the app
 * without signing in. A Facebook login starts from btn_facebook. Its result reaches the callback
 * registered in initView because onActivityResult forwards it to callbackManager. A successful
 * result is exchanged through repository.loginWithSocial for the app's own tokens, which are saved
 * in preferences. isLoading is shared by that callback, checkCode and btn_enter, so while a
 * request runs it blocks a second login and the enter button. The skip_interest extra picks the
 * next screen for both exits: MainActivity when true, SelectInterestActivity otherwise.
 */
package com.tormevia.nmg.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import app.adapter.GuidePagerAdapter
import app.prefs.AnalyticsTracker
import app.prefs.UrlHandler
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.viewmodel.BaseViewModel
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseViewModelActivity<BaseViewModel>() {
    // True from the moment a social login request is sent until it returns or checkCode runs;
    // while true, further Facebook successes and taps on btn_enter are ignored.
    private var isLoading = false
    // Read once from the "skip_interest" extra in initView and defaults to false when the extra is
    // absent.
    private var skipInterest = false
    private val repository: RepositoryImp = RepositoryImp()
    private lateinit var callbackManager: CallbackManager
    
    override fun getLayoutId() = R.layout.activity_guide
    override fun loadData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate because initView registers this lateinit field with
        // LoginManager, and reading it before assignment would throw.
        callbackManager = CallbackManagerImpl()

        super.onCreate(savedInstanceState)

        AnalyticsTracker.instance.trackScreen(this, "walkthrough_view")
    }
    
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    // After the base handling, it also ends any pending login state, so the spinner is hidden and
    // btn_enter accepts taps again.
    override fun checkCode(code: String) {
        super.checkCode(code)

        isLoading = false
        progress_loading.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Passing the result to the callback manager is what delivers the Facebook login outcome
        // to the callback registered in initView.
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun initView() {
        skipInterest = intent.getBooleanExtra("skip_interest", false)

        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onError(error: FacebookException?) {
            }

            override fun onCancel() {
            }

            override fun onSuccess(result: LoginResult?) {
                // 用 Facebook 的 token 登入,没有 token 时传空字符串
                val token = result?.accessToken?.token ?: ""

                // A success that arrives while a request is still pending is dropped, so at most
                // one loginWithSocial call runs at a time.
                if (!isLoading) {
                    progress_loading.visibility = View.VISIBLE
                    isLoading = true
                    viewModel.launchUI {
                        // Sends the app's current RetrofitClient.token together with the provider
                        // name "facebook" and the Facebook token, which may be empty.
                        val result = repository.loginWithSocial(RetrofitClient.token, "facebook", token)
                        isLoading = false
                        progress_loading.visibility = View.GONE
                        if (result.error != null) {
                            showToast(result.error.message)
                        } else {
                            // With no error but an empty or null access_token, nothing is saved
                            // and no message is shown, so the user stays on this screen.
                            if (!result.access_token.isNullOrEmpty()) {
                                // The token is stored with its scheme prefix, e.g. an access_token
                                // of "abc" is saved as "Bearer abc".
                                NmgApplication.instance.preferences.accessToken = "Bearer " + result.access_token
                                NmgApplication.instance.preferences.refreshToken = result.refresh_token
                                NmgApplication.instance.preferences.expiredIn = result.expires_in
                                NmgApplication.instance.preferences.loggedIn = true

                                if (skipInterest)
                                    startActivity(Intent(this@GuideActivity, MainActivity::class.java))
                                else
                                    startActivity(Intent(this@GuideActivity, SelectInterestActivity::class.java))
                                // Finishing removes this screen from the back stack once the user
                                // is logged in.
                                finish()
                            }
                        }
                    }
                }
            }
        })


        vp.offscreenPageLimit = 2
        vp.adapter = GuidePagerAdapter(this)

        // 指示点绑定 ViewPager
        bd.viewpager = vp

        vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> tv_desc.text = "簡單易用瀏覽"
                    else -> tv_desc.text = "方便整理收藏"
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        // Only the "email" read permission is requested.
        var permissions: MutableList<String> = ArrayList()
        permissions.add("email")
        btn_facebook.setOnClickListener {
            // Any current Facebook session is logged out first, so each tap goes through a new
            // login instead of reusing the old session.
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(this@GuideActivity, permissions)
        }

        btn_enter.setOnClickListener {
            // Entering is blocked while a login request is pending, so the screen cannot be left
            // halfway through a login.
            if (isLoading) return@setOnClickListener

            if (skipInterest) {
                // A stored lastUrl is used once: MainActivity opens it and the field is cleared so
                // it is not opened again.
                val lastUrl = UrlHandler.lastUrl
                if (lastUrl != null) {
                    MainActivity.launch(this@GuideActivity, lastUrl)
                    UrlHandler.lastUrl = null
                } else
                    startActivity(Intent(this@GuideActivity, MainActivity::class.java))
            } else {
                startActivity(Intent(this@GuideActivity, SelectInterestActivity::class.java))
            }
            // Runs on every path, so the guide screen is closed whichever screen comes next.
            finish()
        }
    }
}
