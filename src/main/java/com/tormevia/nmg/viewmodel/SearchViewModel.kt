/*
 * Supplies search data as LiveData. Hot keywords and hot articles are fetched once, on first
 * access, after a 500 ms pause. Suggestions follow each typed keyword, and searchArticles pages
 * through the results for one keyword, logging two analytics events per search.
 */
package com.tormevia.nmg.viewmodel

import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.prefs.AnalyticsTracker
import com.tormevia.nmg.model.HotArticle
import com.tormevia.nmg.model.HotKeyword
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.net.RepositoryImp
import kotlinx.coroutines.delay

class SearchViewModel : BaseViewModel() {
    /**
     * Because of by lazy, the fetch starts only when _hotKeywords is first read, for example
     * through getHotKeywords, and runs once per ViewModel.
     */
    val _hotKeywords: MutableLiveData<List<HotKeyword>> by lazy {
        MutableLiveData<List<HotKeyword>>().also {
            launchUI {
                delay(500)
                it.value = repository.getHotKeywords()
            }
        }
    }

    val _hotArticles: MutableLiveData<List<HotArticle>> by lazy {
        MutableLiveData<List<HotArticle>>().also {
            launchUI {
                delay(500)
                it.value = repository.getHotArticles()
            }
        }
    }

    val suggestions = MutableLiveData<List<HotKeyword>>()
    val searchResults = MutableLiveData<List<NewsData>>()
    var resultCount = MutableLiveData<Int>()
    var resultOffset = 0
    var resultKeyword = ""

    val repository = RepositoryImp()

    fun getHotKeywords(): LiveData<List<HotKeyword>> {
        return _hotKeywords
    }

    /**
     * Each call launches its own fetch, and suggestions holds whichever result is assigned last.
     */
    fun loadSuggestions(keyword: String) {
        launchUI {
            suggestions.value = repository.getSuggestions(keyword)
        }
    }

    fun searchArticles(keyword: String) {
        // A new keyword starts from its first page.
        if (keyword != resultKeyword) {
            resultKeyword = keyword
            resultOffset = 0
        }
        launchUI {
            // resultOffset grows by each result count, so repeat calls of one keyword page
            // forward: 20 results make the next call start at offset 20.
            val offset = resultOffset
            val result = repository.searchArticles(keyword, offset)
            searchResults.value = result.data
            // Advances the offset only once the fetch has returned.
            resultOffset += result.data.size

            val data = Bundle()
            data.putString("keyword", keyword)
            // Each search logs the keyword under search_keyword, plus a search_frequency event
            // with no parameters.
            AnalyticsTracker.instance.logEvent("search_keyword", data)
            AnalyticsTracker.instance.logEvent("search_frequency", Bundle())
        }
    }
}
