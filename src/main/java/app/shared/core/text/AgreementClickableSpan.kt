package app.shared.core.text

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import com.tormevia.nmg.activity.WebViewActivity

/**
 * Link of the sign-up agreement text: opens the page of the first link in [text] (the URLSpan it
 * replaces) in the app's web view.
 */
class AgreementClickableSpan(private val context: Context, text: SpannableStringBuilder) : ClickableSpan() {
    private val url: String? = text.getSpans(0, text.length, URLSpan::class.java).firstOrNull()?.url

    override fun onClick(widget: View) {
        WebViewActivity.start(context, url)
    }
}
