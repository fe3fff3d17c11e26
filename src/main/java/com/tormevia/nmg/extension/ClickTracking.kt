package com.tormevia.nmg.extension

import android.os.Bundle
import android.view.View
import com.tormevia.nmg.utils.TrackingManager

/**
 * Logs the click on view with the bundle's values, then hands the click to listener.
 */
fun trackClickWithBundle(bundle: () -> Bundle, listener: View.OnClickListener, view: View) {
    TrackingManager.instance.logEvent("click", bundle(), view.context)
    listener.onClick(view)
}
