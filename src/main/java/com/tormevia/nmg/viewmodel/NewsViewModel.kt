package com.tormevia.nmg.viewmodel

import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.net.RepositoryImp
import androidx.lifecycle.MutableLiveData
import kotlinx.coroutines.delay

class NewsViewModel : BaseViewModel() {
    var pageNumber = 0

    var itemCount = 0
    var pageSize = 0

    val news = MutableLiveData<List<NewsData>>()

    val repository = RepositoryImp()

    fun loadDatas() {
        launchUI {
            // Waits pageSize × 200 ms before fetching, so a pageSize of 3 gives a 600 ms delay.
            delay(pageSize * 200L)
            itemCount = 0
            val result = repository.getNews(pageNumber, 0)

            news.value = result.data
            result.data.forEach {
                if (it.type != "ad") itemCount++
            }
        }
    }

    fun loadMoreDatas() {
        launchUI {
            // itemCount is the offset for the next page. It counts only non-"ad" items, so 10
            // results with 2 ads advance it by 8.
            val result = repository.getNews(pageNumber, itemCount)

            news.value = result.data
            result.data.forEach {
                if (it.type != "ad") itemCount++
            }
        }
    }

    fun refreshNews(){
        launchUI {
            itemCount = 0
            val result = repository.getNews(pageNumber, 0)
            news.value = result.data
            result.data.forEach {
                if (it.type != "ad") itemCount++
            }
        }
    }
}
