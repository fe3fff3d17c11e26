package app.common

import android.content.Context
import com.tormevia.nmg.activity.doLaunch
import kotlinx.coroutines.CoroutineScope

object AppUtils {

    // The versionName of the installed package, as the manifest declares it.
    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    fun launchCoroutine(block: suspend CoroutineScope.() -> Unit) = doLaunch(block)
}
