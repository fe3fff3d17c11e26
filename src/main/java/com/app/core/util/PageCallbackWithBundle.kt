package com.app.core.util

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2
import com.tormevia.nmg.utils.TrackingManager

/**
 * Hands every page change on to callback and logs each selected page with the bundle built for
 * its position.
 */
class PageCallbackWithBundle(
    private val callback: ViewPager2.OnPageChangeCallback,
    private val bundle: (position: Int) -> Bundle
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageSelected(position: Int) {
        callback.onPageSelected(position)
        TrackingManager.instance.logEvent("page_selected", bundle(position))
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        callback.onPageScrolled(position, positionOffset, positionOffsetPixels)
    }

    override fun onPageScrollStateChanged(state: Int) {
        callback.onPageScrollStateChanged(state)
    }
}
