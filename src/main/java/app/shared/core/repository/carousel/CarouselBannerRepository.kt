package app.shared.core.repository.carousel

import com.tormevia.nmg.model.CarouselData

/** Source of the home tab's carousel banners, a page at a time (page starts at 1). */
interface CarouselBannerRepository {
    suspend fun fetchCarousel(page: Int): List<CarouselData>
}
