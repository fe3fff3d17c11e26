/*
 * Fetches news pages for one filter and publishes each page through news. It also counts how many
 * non-ad items have arrived, so the next page request starts right after them.
 */
package com.tormevia.nmg.viewmodel

import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.net.RepositoryImp
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.delay

class NewsViewModel : BaseViewModel() {
    var filterId = 0

    /**
     * Offset for loadMoreDatas, counting non-ad entries only: a page of 10 items with 2 ads adds
     * 8.
     */
    var itemCount = 0
    var position = 0

    val news = MutableLiveData<List<NewsData>>()

    val repository = RepositoryImp()

    fun loadDatas() {
        launchUI {
            // Waits position × 200 ms before fetching, so the tab at position 3 waits 600 ms.
            delay(position * 200L)
            itemCount = 0
            val result = repository.getNews(filterId, 0)

            news.value = result.data
            result.data.forEach {
                if (it.type != "ad") itemCount++
            }
        }
    }

    fun loadMoreDatas() {
        launchUI {
            val result = repository.getNews(filterId, itemCount)

            // Replaces news with just this page, while itemCount keeps growing from its earlier
            // value.
            news.value = result.data
            result.data.forEach {
                if (it.type != "ad") itemCount++
            }
        }
    }

    fun refreshNews(){
        launchUI {
            itemCount = 0
            val result = repository.getNews(filterId, 0)
            news.value = result.data
            result.data.forEach {
                if (it.type != "ad") itemCount++
            }
        }
    }
}
