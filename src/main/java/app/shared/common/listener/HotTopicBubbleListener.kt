package app.shared.common.listener

import com.tormevia.nmg.model.Bubble

/** Told when the user taps a hot-topic bubble. */
interface HotTopicBubbleListener {
    fun onBubbleClick(bubble: Bubble)
}
