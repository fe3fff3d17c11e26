package com.tormevia.nmg.viewmodel.homepage

import androidx.lifecycle.MutableLiveData
import app.shared.core.repository.hottopic.HotTopicBubbleRepository
import com.tormevia.nmg.model.Bubble
import com.tormevia.nmg.viewmodel.BaseViewModel

/**
 * bubbles and loading start with no value, so observers receive nothing until one is set.
 */
class HotTopicBubbleViewModel(val hotTopicBubbleRepository: HotTopicBubbleRepository): BaseViewModel() {
    val bubbles = MutableLiveData<List<Bubble>>()
    val loading = MutableLiveData<Boolean>()
}
