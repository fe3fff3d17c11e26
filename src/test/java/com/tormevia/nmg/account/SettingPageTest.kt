package com.tormevia.nmg.account

import android.app.Activity
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.fragment.SettingPage
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingPageTest : StandInTest() {
    private val page = SettingPage()

    private fun profile() = runBlocking { repository.getUserInfo("0") }

    @Before
    fun showTab() {
        signedIn("settings@example.com")
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        waitFor { page.view!!.findViewById<TextView>(R.id.tv_name).text.toString() == "settings" }
    }

    @Test
    fun nicknameEditedInTheTabIsReadBack() {
        val edit = page.view!!.findViewById<EditText>(R.id.et_modify_name)
        edit.setText("Renamed")
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor { profile().nickname == "Renamed" }
    }

    @Test
    fun cameraPhotoBecomesTheAvatar() {
        // What the camera leaves in the file the tab handed it, then its answer to request 1001
        File(page.requireContext().externalCacheDir, "output.png").writeBytes(byteArrayOf(0x89.toByte(), 0x50, 0x4e, 0x47, 1, 2, 3))
        page.onActivityResult(1001, Activity.RESULT_OK, null)
        waitFor { profile().avatar != "img/avatar-default.png" }
    }
}
