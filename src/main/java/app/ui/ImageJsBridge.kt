/*
 * Lets JavaScript in a WebView ask for an image to be shown. If a network is available, it opens
 * the gallery activity with the image URL. If not, it shows a long toast.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.webkit.JavascriptInterface
import android.widget.Toast
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.ImageGalleryActivity

class ImageJsBridge {

    /**
     * Only methods with this annotation are reachable from JavaScript on API 17 and above.
     */
    @JavascriptInterface
    fun onShowImage(url: String) {
        val app = NmgApplication.getInstance()
        val cm = app.applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.activeNetworkInfo

        if (netInfo != null && netInfo.isAvailable) {
            val intent = Intent(app, ImageGalleryActivity::class.java)
            // The key must match what ImageGalleryActivity reads the URL from.
            intent.putExtra("from_img_url", url)
            // The activity is started from the application context, not an Activity, which
            // requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            app.startActivity(intent)
        } else {
            Toast.makeText(app, "尚未連接網絡", Toast.LENGTH_LONG).show()
        }
    }
}
