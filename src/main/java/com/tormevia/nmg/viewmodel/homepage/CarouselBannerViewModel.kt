package com.tormevia.nmg.viewmodel.homepage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.shared.core.repository.carousel.CarouselBannerRepository
import com.tormevia.nmg.model.CarouselData
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.viewmodel.BaseViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The home carousel: one page of banners at a time (page starts at 1). Auto scroll rests on each
 * banner for its duration, then moves on; after the last banner of a page the next page is
 * requested, and an empty page starts over at page 1.
 */
class CarouselBannerViewModel(
    private val carouselBannerRepository: CarouselBannerRepository,
    private val repository: RepositoryImp
) : BaseViewModel() {
    val isVisible = MutableLiveData(true)
    val currentPosition = MutableLiveData<Int?>()
    val bannerList = MutableLiveData<List<Any>>()

    private var page = 1
    private var autoScrollJob: Job? = null

    fun requestPage(page: Int) {
        launchUI {
            val list = carouselBannerRepository.fetchCarousel(page)
            when {
                list.isNotEmpty() -> {
                    this@CarouselBannerViewModel.page = page
                    bannerList.value = list
                }
                // No banners at all: the banner hides.
                page == 1 -> isVisible.value = false
                else -> requestPage(1)
            }
        }
    }

    fun startAutoScroll() {
        autoScrollJob?.cancel()
        autoScrollJob = viewModelScope.launch {
            // Ends once no banner view observes the position any more.
            while (currentPosition.hasObservers()) {
                val list = bannerList.value ?: return@launch
                val position = currentPosition.value ?: 0
                delay(((list.getOrNull(position) as? CarouselData)?.duration ?: 5) * 1000L)
                if (position + 1 < list.size) {
                    currentPosition.value = position + 1
                } else {
                    requestPage(page + 1)
                    return@launch
                }
            }
        }
    }
}
