/*
 * Drives SettingPage, hosted in a bare AppCompatActivity, against the NewsApiServer that
 * StandInTest starts, and checks that the tab's edits and events reach the account. Setup signs a
 * fresh account up through signedIn, so the session is stored before the fragment exists. It then
 * waits until the tab's name field reads "settings", the name shown for that email. The tests
 * change the nickname, the avatar, the photo row or the login state, then poll the server through
 * profile() or read the views until the change shows.
 */
package com.tormevia.nmg.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.fragment.SettingPage
import com.tormevia.nmg.model.NmgMessageEvent
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingPageTest : StandInTest() {
    /**
     * JUnit builds a new test object for each test, so each test gets its own fragment.
     */
    private val page = SettingPage()
    private lateinit var host: ActivityController<AppCompatActivity>

    /**
     * The same user-info call that signedIn makes, under id "0"; runBlocking blocks the test
     * thread until the server answers, so waitFor can poll it.
     */
    private fun profile() = runBlocking { repository.getUserInfo("0") }

    @Before
    fun showTab() {
        // Runs before the fragment is added, so the tab's first load already finds the stored
        // token.
        signedIn("settings@example.com")
        // setup() takes the activity through create, start and resume, so the fragment added next
        // is resumed at once.
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        // commitNow attaches the fragment synchronously, so page.view exists by the next line.
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        // The profile arrives after setup returns, so the name is polled; every test starts from a
        // tab already showing this account.
        waitFor { page.view!!.findViewById<TextView>(R.id.tv_name).text.toString() == "settings" }
    }

    /** Closes the tab, so a later test's login reaches no page of this one. */
    @After
    fun closeTab() {
        host.destroy()
    }

    @Test
    fun nicknameEditedInTheTabIsReadBack() {
        val edit = page.view!!.findViewById<EditText>(R.id.et_modify_name)
        edit.setText("Renamed")
        // The nickname is submitted by the editor's Done action, fired here directly; the server's
        // copy is then polled until it matches.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor { profile().nickname == "Renamed" }
    }

    @Test
    fun cameraPhotoBecomesTheAvatar() {
        // What the camera leaves in the file the tab handed it, then its answer to request 1001
        File(page.requireContext().externalCacheDir, "output.png").writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47, 1, 2, 3))
        // The handler is called directly with no data intent, so the photo can only come from the
        // cache file written above.
        page.onActivityResult(1001, Activity.RESULT_OK, null)
        // The avatar counts as replaced once the server no longer reports the default path.
        waitFor { profile().avatar != "img/avatar-default.png" }
    }

    @Test
    fun photoRowOpensOneChooserWhenThePermissionsAreGranted() {
        // FileProvider keeps the paths it first read for the run; they name the first test's own temporary cache dir
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // With all three permissions granted, the click below goes straight to the chooser without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        page.view!!.findViewById<View>(R.id.rl_select_photo).performClick()
        val started = shadowOf(page.requireActivity())
        // nextStartedActivity removes each intent it returns, so the second call below sees only
        // what was started after the chooser.
        assertEquals(Intent.ACTION_CHOOSER, started.nextStartedActivity.action)
        assertNull(started.nextStartedActivity)
    }

    @Test
    fun aLoginWhileTheTabHasNoViewIsShownWhenItComesBack() {
        val manager = page.parentFragmentManager
        // Detaching destroys the fragment's view but keeps the fragment, so the event below
        // arrives while page.view is null.
        manager.beginTransaction().detach(page).commitNow() // as a pager does with a far page
        EventBus.getDefault().post(NmgMessageEvent.LoginSuccess())
        // attach builds a new view, which must show the logged-in state the event brought.
        manager.beginTransaction().attach(page).commitNow()
        assertEquals(View.VISIBLE, page.view!!.findViewById<View>(R.id.rl_logined).visibility)
        // The logged-in row is visible at once; the name then loads again and is polled.
        waitFor { page.view!!.findViewById<TextView>(R.id.tv_name).text.toString() == "settings" }
    }
}
