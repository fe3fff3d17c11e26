/*
 * Stores app settings in one private SharedPreferences file. Each setting is a property backed by
 * a small delegate that uses the property's own name as its key. Reads go straight to the
 * preferences with the delegate's default. Writes pass through setString or setBoolean, which
 * apply asynchronously. Renaming a property therefore changes its key, and values saved under the
 * old name are no longer read.
 */
package app.prefs

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import java.util.Date
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

@SuppressLint("CommitPrefEdits")
open class AppPreferences(context: Context) {

    /**
     * Exposed as a plain field for Java callers; every delegate reads and writes through
     * thisRef.preferences.
     */
    @JvmField
    val preferences: SharedPreferences = context.getSharedPreferences("nmg_share", Context.MODE_PRIVATE)

    var token by StringPrefDelegate("")

    /**
     * Flags declared with true keep reading true until something first stores false under their
     * name.
     */
    var firstInstallFlag by BooleanPrefDelegate(true)

    var hasShowGuideFlag by BooleanPrefDelegate(true)

    var categoryJsons by StringPrefDelegate("")

    var hasSelecteInterestFlag by BooleanPrefDelegate(true)

    var fcmMessageShow by BooleanPrefDelegate(true)

    var favorJsons by StringPrefDelegate("")

    var favorBgInfoJsons by StringPrefDelegate("")

    var adHomeDataJson by StringPrefDelegate("")

    var adListDataJson by StringPrefDelegate("")

    var accessToken by StringPrefDelegate("")

    var refreshToken by StringPrefDelegate("")

    /**
     * Int delegates keep the value as text, so setting 3600 saves "3600" and reads it back as
     * 3600.
     */
    var expiredIn by IntPrefDelegate(0)

    var adArticleDataJson by StringPrefDelegate("")

    var adSearchDataJson by StringPrefDelegate("")

    var thirdLogin by BooleanPrefDelegate(false)

    var dynamicLinkFirstOpen by BooleanPrefDelegate(true)

    /**
     * Unlike the other strings, this one defaults to "0", not empty.
     */
    var userId by StringPrefDelegate("0")

    var loggedIn by BooleanPrefDelegate(false)

    var loginType by IntPrefDelegate(0)

    var hasNewNotification by BooleanPrefDelegate(false)

    var compactBubbles by BooleanPrefDelegate(false)

    var notInEurope by BooleanPrefDelegate(false)

    /**
     * Time of the last region check, kept as epoch milliseconds.
     */
    var lastRegionCheck: Date
        get() = Date(preferences.getLong("lastRegionCheck", 0L))
        set(value) = preferences.edit().putLong("lastRegionCheck", value.time).apply()

    // The value is stored as a string, so it is read back as one
    private class IntPrefDelegate(private val defaultValue: Int) : ReadWriteProperty<AppPreferences, Int> {
        override operator fun getValue(thisRef: AppPreferences, property: KProperty<*>): Int {
            // Any text that is not a valid Int, such as "abc", makes toIntOrNull return null, so
            // the default is returned.
            return thisRef.preferences.getString(property.name, null)?.toIntOrNull() ?: defaultValue
        }

        override operator fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: Int) {
            thisRef.setString(property.name, value.toString())
        }
    }

    private class StringPrefDelegate(private val defaultValue: String) : ReadWriteProperty<AppPreferences, String> {
        override operator fun getValue(thisRef: AppPreferences, property: KProperty<*>)
                : String = thisRef.preferences.getString(property.name, defaultValue) ?: defaultValue

        override operator fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: String) {
            thisRef.setString(property.name, value)
        }
    }

    private class BooleanPrefDelegate(private val defaultValue: Boolean) : ReadWriteProperty<AppPreferences, Boolean> {
        override operator fun getValue(thisRef: AppPreferences, property: KProperty<*>)
                : Boolean = thisRef.preferences.getBoolean(property.name, defaultValue)

        override operator fun setValue(thisRef: AppPreferences, property: KProperty<*>, value: Boolean) {
            thisRef.setBoolean(property.name, value)
        }
    }

    @SuppressLint("ApplySharedPref")
    fun setBoolean(key: String, value: Boolean) {
        val editor = preferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    /**
     * Passing null to putString removes the key, so the next delegate read returns its default.
     */
    fun setString(key: String, value: String?) {
        val editor = preferences.edit()
        editor.putString(key, value)
        editor.apply()
    }
}
