package com.tormevia.nmg.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import app.prefs.AnalyticsTracker
import com.tormevia.nmg.model.HotArticle
import com.tormevia.nmg.model.HotKeyword
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.net.RepositoryImp
import g.n.r_2
import kotlinx.coroutines.delay

class SearchViewModel : BaseViewModel() {
    /**
     * Built lazily, so the 500 ms-delayed fetch starts on first access and runs once per ViewModel
     * instance.
     */
    val _hotKeywords: r_2<List<HotKeyword>> by lazy {
        r_2<List<HotKeyword>>().also {
            launchUI {
                delay(500)
                it.i(repository.getHotKeywords())
            }
        }
    }

    val _hotArticles: r_2<List<HotArticle>> by lazy {
        r_2<List<HotArticle>>().also {
            launchUI {
                delay(500)
                it.i(repository.getHotArticles())
            }
        }
    }

    val suggestions = r_2<List<HotKeyword>>()
    val searchResults = r_2<List<NewsData>>()
    var resultCount = r_2<Int>()
    var resultOffset = 0

    val repository = RepositoryImp()

    fun getHotKeywords(): LiveData<List<HotKeyword>> {
        return _hotKeywords
    }

    fun loadSuggestions(keyword: String) {
        launchUI {
            suggestions.i(repository.getSuggestions(keyword))
        }
    }

    fun searchArticles(keyword: String) {
        launchUI {
            // resultOffset grows by each result count, so repeat calls page forward: 20 results
            // make the next call start at offset 20.
            val offset = resultOffset
            val result = repository.searchArticles(keyword, offset)
            searchResults.i(result.data)
            resultOffset += result.data.size

            // Analytics are logged only after the search call returns, so an error thrown by the
            // call skips them.
            val data = Bundle()
            data.putString("keyword", keyword)
            AnalyticsTracker.instance.logEvent("search_keyword", data)
            AnalyticsTracker.instance.logEvent("search_frequency", Bundle())
        }
    }
}
