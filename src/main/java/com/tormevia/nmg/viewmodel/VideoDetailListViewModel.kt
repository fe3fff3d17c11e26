/*
 * Keeps a paged video list for one playlist. load appends the next page, using itemCount as the
 * offset, and isStarted stops a second load while one runs. refresh clears the list, cancels the
 * pending load and resets the offset. setPlayListId ignores an unchanged id and refreshes
 * otherwise.
 */
package com.tormevia.nmg.viewmodel

import androidx.lifecycle.MutableLiveData

import com.tormevia.nmg.model.VideoData
import com.tormevia.nmg.net.RepositoryImp

import kotlinx.coroutines.Job

class VideoDetailListViewModel : BaseViewModel() {

    val videos = MutableLiveData<List<VideoData>>()
    val repository = RepositoryImp()
    private var isStarted = false
    private var loadJob: Job? = null
    private var refreshCount = 0
    var isRefreshing = false

    private var playListId = -1
    private var itemCount = 0

    fun getPlayListId() = playListId

    fun setPlayListId(it: Int) {
        if (playListId == it) return
        playListId = it
        isRefreshing = true
        isStarted = false
        videos.postValue(emptyList())
        refresh()
    }

    fun load() {

        // A call made while a load is running returns at once, so a page is never fetched twice.
        if (isStarted) return
        isStarted = true
        loadJob = launchJob  {
            val data = repository.getVideoByPlayList(itemCount, playListId)
            isRefreshing = false
            isStarted = false
            val oldData = videos.value ?: emptyList()
            val newData = mutableListOf<VideoData>()
            newData.addAll(oldData)
            newData.addAll(data.data)
            videos.postValue(newData)
            // The offset counts only non-ad items: a page of 10 with 2 ads moves itemCount by 8.
            itemCount += data.data.filter { it.item_type != "ad" }.size
        }
        // isStarted is also cleared when the job is cancelled or fails, so later loads can still
        // run.
        loadJob?.invokeOnCompletion { isStarted = false }
    }

    fun refresh() {
        isRefreshing = true
        videos.postValue(emptyList())
        // Cancelling the pending load stops its page from being appended after the reset.
        loadJob?.cancel()
        itemCount = 0
        // Each refresh gets a number, which its job compares with refreshCount once the fetch
        // returns.
        val refreshNumber = ++refreshCount
        launchJob {

            val data = repository.getVideoByPlayList(itemCount, playListId)
            // Only the latest refresh is listed; an earlier one still in flight is dropped.
            if (refreshNumber != refreshCount) return@launchJob
            isRefreshing = false
            isStarted = false
            val oldData = videos.value ?: emptyList()
            val newData = mutableListOf<VideoData>()
            newData.addAll(oldData)
            newData.addAll(data.data)
            videos.postValue(newData)
            itemCount += data.data.filter { it.item_type != "ad" }.size
        }
    }
}
