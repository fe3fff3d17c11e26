/*
 * Loads hot-topic bubbles from the repository in a coroutine tied to this view model's lifetime
 * and publishes them through LiveData to observers.
 */
package com.tormevia.nmg.viewmodel.homepage

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.shared.core.repository.hottopic.HotTopicBubbleRepository
import com.tormevia.nmg.model.Bubble
import com.tormevia.nmg.viewmodel.BaseViewModel
import kotlinx.coroutines.launch

class HotTopicBubbleViewModel(val hotTopicBubbleRepository: HotTopicBubbleRepository): BaseViewModel() {
    @JvmField
    val bubbles = MutableLiveData<List<Bubble>>()
    val loading = MutableLiveData<Boolean>()

    fun getHotToppicBubble() {
        viewModelScope.launch {
            try {
                // viewModelScope runs on the main dispatcher, so value can be set directly; on
                // failure the message is printed and bubbles keeps its previous value.
                bubbles.value = hotTopicBubbleRepository.fetchBubbles()
            }catch (e: Exception){
                println(e.message)
            }
        }
    }
}
