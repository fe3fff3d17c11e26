package app.shared.core.repository.hottopic

import com.tormevia.nmg.model.Bubble

/** Source of the home tab's hot-topic bubbles. */
interface HotTopicBubbleRepository {
    suspend fun fetchBubbles(): List<Bubble>
}
