package com.tormevia.nmg.utils

import android.os.Bundle
import androidx.viewpager2.widget.ViewPager2

/**
 * Hands every page event to callback; with a bundle function, a page selection is also logged as a
 * "page_swipe" event with the bundle for that page.
 */
class PageChangeWrapper(
    private val callback: ViewPager2.OnPageChangeCallback,
    private val bundle: ((Int) -> Bundle)?
) : ViewPager2.OnPageChangeCallback() {

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) =
        callback.onPageScrolled(position, positionOffset, positionOffsetPixels)

    override fun onPageSelected(position: Int) {
        callback.onPageSelected(position)
        bundle?.let { TrackingManager.instance.logEvent("page_swipe", it(position)) }
    }

    override fun onPageScrollStateChanged(state: Int) = callback.onPageScrollStateChanged(state)
}
