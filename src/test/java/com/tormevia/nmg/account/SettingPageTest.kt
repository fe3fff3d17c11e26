package com.tormevia.nmg.account

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.fragment.SettingPage
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingPageTest : StandInTest() {

    @Test
    fun nicknameEditedInTheTabIsReadBack() {
        signedIn("settings@example.com")
        val page = SettingPage()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        waitFor { page.view!!.findViewById<TextView>(R.id.tv_name).text.toString() == "settings" }
        val edit = page.view!!.findViewById<EditText>(R.id.et_modify_name)
        edit.setText("Renamed")
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor { runBlocking { repository.getUserInfo("0").nickname } == "Renamed" }
    }
}
