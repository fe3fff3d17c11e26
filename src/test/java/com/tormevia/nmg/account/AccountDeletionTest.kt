/*
 * Fills in AccountDeletionVerifyActivity's email and password, presses confirm, then uses the
 * inherited loginFails to see which accounts the server still accepts. Together the two tests
 * check that the right account goes and that a different account's credentials delete nothing.
 */
package com.tormevia.nmg.account

import android.view.View
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.account.AccountDeletionVerifyActivity
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.widget.CommonTextInputView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AccountDeletionTest : StandInTest() {

    private fun confirmWith(email: String, pwd: String) {
        val activity = Robolectric.buildActivity(AccountDeletionVerifyActivity::class.java).setup().get()
        activity.findViewById<CommonTextInputView>(R.id.inputEmail).setText(email)
        activity.findViewById<CommonTextInputView>(R.id.inputPassword).setText(pwd)
        activity.findViewById<View>(R.id.btn_confirm).performClick()
    }

    @Test
    fun verifiedAccountIsDeletedAndLoginThenFails() {
        signedIn("gone@example.com", "password1")
        confirmWith("gone@example.com", "password1")
        waitFor { prefs.refreshToken.isEmpty() }
        waitFor { ShadowDialog.getLatestDialog() != null } // the deletion has ended: nothing is left running
        assertEquals("0", NmgApplication.instance.userId)
        assertTrue(loginFails("gone@example.com", "password1"))
    }

    @Test
    fun anotherAccountsCredentialsDeleteNothing() {
        runBlocking { repository.signup(RetrofitClient.token, "other@example.com", "password1") }
        signedIn("kept@example.com", "password1")
        confirmWith("other@example.com", "password1")
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertFalse(loginFails("kept@example.com", "password1"))
        assertFalse(loginFails("other@example.com", "password1"))
        // The signed-in session survives, since its refresh token is still stored.
        assertTrue(prefs.refreshToken.isNotEmpty())
    }
}
