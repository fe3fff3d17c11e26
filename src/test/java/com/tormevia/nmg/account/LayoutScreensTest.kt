/*
 * Opens each of four account screens with a default intent and checks that each content view holds
 * exactly one child, which shows its layout was set.
 */
package com.tormevia.nmg.account

import android.app.Activity
import android.view.ViewGroup
import com.tormevia.nmg.activity.EmailLoginActivity
import com.tormevia.nmg.activity.EmailSignUpLoginActivity
import com.tormevia.nmg.activity.ForgotPasswordActivity
import com.tormevia.nmg.activity.PhoneNumberValidationScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LayoutScreensTest {
    @Test
    fun layoutOnlyScreensOpenWithTheirLayouts() {
        listOf(EmailLoginActivity::class.java, EmailSignUpLoginActivity::class.java, ForgotPasswordActivity::class.java,
            PhoneNumberValidationScreenActivity::class.java).forEach { cls: Class<out Activity> ->
            val content = Robolectric.buildActivity(cls).setup().get().findViewById<ViewGroup>(android.R.id.content)
            // cls.simpleName names the failing screen in the assertion message.
            assertEquals(cls.simpleName, 1, content.childCount)
        }
    }
}
