/*
 * Drives LoginActivity, RegisterActivity and the SettingPage fragment through email, Facebook and
 * Google sign-in. Each outcome is judged by prefs, NmgApplication.instance.userId and the name the
 * settings page shows. loginByEmail and waitForMain form the shared email path: fill in the
 * fields, press login, then wait until MainActivity is the next started activity. The social tests
 * bypass each SDK's own screens. They hand the callback or result handler the app registered an
 * answer directly.
 */
package com.tormevia.nmg.account

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.internal.CallbackManagerImpl
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.LoginActivity
import com.tormevia.nmg.activity.MainActivity
import com.tormevia.nmg.activity.RegisterActivity
import com.tormevia.nmg.fragment.SettingPage
import com.tormevia.nmg.net.RetrofitClient
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest : StandInTest() {

    private fun loginByEmail(email: String, pwd: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.el_email).setText(email)
        activity.findViewById<EditText>(R.id.et_password).setText(pwd)
        activity.findViewById<View>(R.id.btn_login).performClick()
        return activity
    }

    private fun waitForMain(activity: LoginActivity) =
        waitFor { shadowOf(activity).nextStartedActivity?.component?.className == MainActivity::class.java.name }

    /** The Settings tab, as MainActivity shows it. */
    private fun settings() = SettingPage().also {
        // A plain AppCompatActivity hosts the page, committed synchronously so its view exists
        // when this returns.
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }

    @Test
    fun registerLogOutThenLogInByEmail() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        register.findViewById<View>(R.id.iv_check).performClick()
        register.findViewById<EditText>(R.id.el_email).setText("new@example.com")
        register.findViewById<EditText>(R.id.et_password).setText("password1")
        register.findViewById<EditText>(R.id.et_password_again).setText("password1")
        register.findViewById<View>(R.id.btn_login).performClick()
        // The register screen finishing is taken as the account having been created and signed in.
        waitFor { register.isFinishing }

        val page = settings()
        // The shown name is expected to be the email's part before the @, new.
        waitFor { page.view!!.findViewById<TextView>(R.id.tv_name).text.toString() == "new" }
        val userId = NmgApplication.instance.userId
        page.view!!.findViewById<View>(R.id.rl_logout).performClick()
        waitFor { prefs.refreshToken.isEmpty() }
        // userId reads 0 once logged out.
        assertEquals("0", NmgApplication.instance.userId)

        waitForMain(loginByEmail("new@example.com", "password1"))
        // Logging back in gives the same userId as registration, so it is the same account.
        assertEquals(userId, NmgApplication.instance.userId)
        assertTrue(prefs.refreshToken.isNotEmpty())
    }

    @Test
    fun wrongPasswordShowsTheServersMessage() {
        // The account is created through the repository directly, so only the failing login goes
        // through the screen.
        runBlocking { repository.signup(RetrofitClient.token, "user@example.com", "password1") }
        loginByEmail("user@example.com", "password2")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("電郵或密碼不正確", ShadowToast.getTextOfLatestToast())
        // A failed login leaves no refresh token stored.
        assertEquals("", prefs.refreshToken)
    }

    @Test
    fun facebookCallbackFedATokenLogsInThroughSocialLogin() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The callback the screen registered with LoginManager, which the SDK calls with its answer
        val callbacks = CallbackManagerImpl::class.java.getDeclaredField("callbacks").apply { isAccessible = true }
            .get(activity.callbackManager) as Map<*, *>
        val wrapper = callbacks[CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()]!!
        val field = wrapper.javaClass.declaredFields.first { FacebookCallback::class.java.isAssignableFrom(it.type) }
        @Suppress("UNCHECKED_CAST")
        val callback = field.apply { isAccessible = true }.get(wrapper) as FacebookCallback<LoginResult>
        // Only the token string, the app id and the user id are given; every other AccessToken
        // field is null.
        val token = AccessToken("fb-token-1", "app", "fb-user", null, null, null, null, null, null, null)
        callback.onSuccess(LoginResult(token, setOf("email"), setOf()))

        waitForMain(activity)
        assertTrue(prefs.thirdLogin)
        // The expected nickname, facebook followed by the user id, ties the account to the
        // Facebook path.
        assertEquals("facebook " + NmgApplication.instance.userId, runBlocking { repository.getUserInfo("0").nickname })
    }

    @Test
    fun googleSignInAnswerLogsInThroughSocialLogin() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.sign_in_button).performClick()
        // The intent the sign-in button started for a result, so the answer can be delivered back
        // to it.
        val signIn = shadowOf(activity).nextStartedActivityForResult.intent
        // The sign-in screen's answer: the chosen account (GoogleSignInAccount from the JSON form Play services store)
        val account = GoogleSignInAccount.zaa(
            """{"email":"reader@gmail.com","expirationTime":"0","obfuscatedIdentifier":"1","grantedScopes":["profile"]}""")
        // The account travels under the googleSignInAccount extra of a RESULT_OK answer.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, Intent().putExtra("googleSignInAccount", account))

        waitForMain(activity)
        val page = settings()
        waitFor { page.view!!.findViewById<TextView>(R.id.tv_name).text.toString() == "google " + NmgApplication.instance.userId }
    }
}
