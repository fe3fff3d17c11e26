package com.tormevia.nmg.account

import android.view.View
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.account.AccountDeletionVerifyActivity
import com.tormevia.nmg.widget.CommonTextInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountDeletionTest : StandInTest() {

    @Test
    fun verifiedAccountIsDeletedAndLoginThenFails() {
        signedIn("gone@example.com", "password1")
        val activity = Robolectric.buildActivity(AccountDeletionVerifyActivity::class.java).setup().get()
        activity.findViewById<CommonTextInputView>(R.id.inputEmail).setText("gone@example.com")
        activity.findViewById<CommonTextInputView>(R.id.inputPassword).setText("password1")
        activity.findViewById<View>(R.id.btn_confirm).performClick()
        waitFor { prefs.refreshToken.isEmpty() }
        assertEquals("0", NmgApplication.instance.userId)
        assertTrue(loginFails("gone@example.com", "password1"))
    }
}
