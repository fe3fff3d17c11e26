/*
 * Shows a horizontally snapping carousel of banners whose state lives in a
 * CarouselBannerViewModel, created on first use. After bind, visibility, the banner list and the
 * position flow from the view model's LiveData into the RecyclerView. Finished swipes write the
 * snapped position back, so position moves both ways, and each side skips work when the list is
 * already in place. The banner asks for page 1 when it becomes visible, and again when a
 * RefreshCarouselBanner event arrives through EventBus while it is attached to a window and
 * visible.
 */
package com.tormevia.nmg.widget.homepage.carouselbanner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.extension.getSnapPosition
import com.sundaymore.mobileapp.ui.home.adapter.CarouselBannerAdapter
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.viewmodel.homepage.CarouselBannerViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CarouselBannerView(context: Context, attributeSet: AttributeSet?) :
    LinearLayout(context, attributeSet) {
    /**
     * Built on the first read of viewModel, which may come from bind or from an EventBus post. One
     * RepositoryImp instance fills both constructor parameters.
     */
    private val viewModelLazy = lazy {
        val repository = RepositoryImp()
        CarouselBannerViewModel(repository, repository)
    }

    val viewModel: CarouselBannerViewModel by viewModelLazy

    init {
        // Sets its own params to full parent width and wrapped height, then inflates the banner
        // layout into itself as a child.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        inflate(context, R.layout.layout_carousel_banner, this)
    }

    /**
     * Wires the banner list to the view model: a pager-like snap, the adapter, and the
     * visibility, position and list observers; a swipe moves currentPosition along.
     */
    fun bind(lifecycleOwner: LifecycleOwner) {
        val recyclerView = findViewById<RecyclerView>(com.tormevia.nmg.R.id.rcvCarouselBanner)
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)
        val carouselBannerAdapter = CarouselBannerAdapter()
        recyclerView.adapter = carouselBannerAdapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val snapPosition = snapHelper.getSnapPosition(recyclerView)
                // Writes back only once a swipe has settled on a real item. onPositionChanged then
                // finds the list already resting there and does not scroll, so the write does not
                // start another scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && snapPosition != RecyclerView.NO_POSITION) {
                    viewModel.currentPosition.value = snapPosition
                }
            }
        })
        // bind is meant to run once: each call attaches another snap helper, adds another scroll
        // listener and registers another set of observers.
        viewModel.isVisible.observe(lifecycleOwner) { onVisibilityChanged(viewModel, it) }
        viewModel.currentPosition.observe(lifecycleOwner) { onPositionChanged(snapHelper, it) }
        viewModel.bannerList.observe(lifecycleOwner) { onBannerListChanged(carouselBannerAdapter, viewModel, it) }
    }

    // Registered only while attached, so a banner that left the screen no longer receives
    // RefreshCarouselBanner posts (on the main thread).
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        EventBus.getDefault().register(this)
    }

    override fun onDetachedFromWindow() {
        // Unregisters before the super call, so no event is handled while the view is detaching.
        EventBus.getDefault().unregister(this)
        super.onDetachedFromWindow()
    }

    // Shows or hides the banner and loads the first page when it becomes visible
    private fun onVisibilityChanged(viewModel: CarouselBannerViewModel, isVisible: Boolean) {
        visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            viewModel.requestPage(1)
        }
    }

    // Scrolls the banner list unless it already rests on the requested position
    private fun onPositionChanged(snapHelper: PagerSnapHelper, position: Int?) {
        val recyclerView = findViewById<RecyclerView>(com.tormevia.nmg.R.id.rcvCarouselBanner)
        val snapPosition = snapHelper.getSnapPosition(recyclerView)
        // A null position is ignored. For example, a swipe that settles on 3 writes 3, which
        // matches the snap, so nothing scrolls; a write of 4 while the list rests on 3 starts a
        // smooth scroll.
        if (position != null && snapPosition != position) {
            findViewById<RecyclerView>(com.tormevia.nmg.R.id.rcvCarouselBanner).smoothScrollToPosition(position)
        }
    }

    private fun onBannerListChanged(
        carouselBannerAdapter: CarouselBannerAdapter,
        viewModel: CarouselBannerViewModel,
        list: List<Any>
    ) {
        carouselBannerAdapter.setItems(list)
        // Every new list restarts at the first banner. This write reaches onPositionChanged, which
        // scrolls back to 0 unless the snap is already there.
        viewModel.currentPosition.value = 0
        viewModel.startAutoScroll()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshCarouselBanner(event: NmgMessageEvent.RefreshCarouselBanner) {
        // A hidden banner, or one whose isVisible has no value yet, ignores the refresh. It loads
        // page 1 when it becomes visible instead.
        if (viewModel.isVisible.value == true) {
            viewModel.requestPage(1)
        }
    }
}
