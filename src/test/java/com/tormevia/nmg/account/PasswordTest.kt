/*
 * Changes and resets passwords through ModifyPwdActivity and ResetPasswordActivity. Each test
 * waits for the screen's tip_dialog to show. The change test then uses loginFails to check which
 * password the server now accepts.
 */
package com.tormevia.nmg.account

import android.view.View
import android.widget.EditText
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.ModifyPwdActivity
import com.tormevia.nmg.activity.ResetPasswordActivity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PasswordTest : StandInTest() {

    @Test
    fun changedPasswordLogsInAndTheOldOneNoLonger() {
        signedIn("change@example.com", "password1")
        val activity = Robolectric.buildActivity(ModifyPwdActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_password_now).setText("password1")
        activity.findViewById<EditText>(R.id.et_password_new).setText("password2")
        activity.findViewById<EditText>(R.id.et_password_again).setText("password2")
        activity.findViewById<View>(R.id.btn_modify).performClick()
        // tip_dialog turning visible marks the change as answered, so the logins below see the new
        // password.
        waitFor { activity.findViewById<View>(R.id.tip_dialog).visibility == View.VISIBLE }
        assertFalse(loginFails("change@example.com", "password2"))
        assertTrue(loginFails("change@example.com", "password1"))
    }

    @Test
    fun resetPasswordForARegisteredEmailShowsTheTip() {
        // signedIn gets only the email here, because the reset only needs the address to be
        // registered.
        signedIn("reset@example.com")
        val activity = Robolectric.buildActivity(ResetPasswordActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.el_email).setText("reset@example.com")
        activity.findViewById<View>(R.id.btn_send).performClick()
        waitFor { activity.findViewById<View>(R.id.tip_dialog).visibility == View.VISIBLE }
    }
}
