package com.tormevia.nmg

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow

/**
 * Crashlytics' component comes with its library's manifest, which the test build doesn't merge: keys go nowhere.
 * Every test uses it (robolectric.properties), so each screen that sets a custom key runs as in the app.
 */
@Implements(FirebaseCrashlytics::class)
class ShadowCrashlytics {
    companion object {
        @JvmStatic @Implementation
        fun getInstance(): FirebaseCrashlytics = Shadow.newInstanceOf(FirebaseCrashlytics::class.java)
    }

    @Implementation
    fun setCustomKey(key: String, value: String) {}
}
