package com.tormevia.nmg.viewmodel.homepage

class HotTopicBubbleViewModelGetHotToppicBubble1(private val viewModel: HotTopicBubbleViewModel) {
    suspend operator fun invoke() {
        try {
            // Assigning value must happen on the main thread; on failure, bubbles keeps its
            // previous list.
            viewModel.bubbles.value = viewModel.hotTopicBubbleRepository.fetchBubbles()
        }catch (e: Exception){
            println(e.message)
        }
    }
}
