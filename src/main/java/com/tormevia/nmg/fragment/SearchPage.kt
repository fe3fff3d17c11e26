package com.tormevia.nmg.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemListAdapter
import app.base.BaseFragment
import app.prefs.SearchCache
import app.ui.SearchHotClickListener
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.model.HotKeyword
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.viewmodel.SearchViewModel
import com.tormevia.nmg.widget.ItemStyleListNews
import com.tormevia.nmg.widget.SearchItemHot
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import kotlinx.android.synthetic.main.tab_search.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.tormevia.nmg.utils.AdManager
import com.tormevia.nmg.NmgApplication

/**
 * MainActivity's search tab (page 2): hot keywords and hot articles, suggestions while the user
 * types, and the results of a keyword, paged on scrolling to the end. A tapped keyword runs its
 * search; OpenSearchPage and SearchCache (read on refreshSearchData) open the tab on a keyword.
 */
class SearchPage : BaseFragment<SearchViewModel>() {
    private val newsList = mutableListOf<NewsData>()
    private val adapter = ItemListAdapter<NewsData>(null)

    override fun getLayoutId(): Int = R.layout.tab_search
    override fun getViewModelClass(): Class<SearchViewModel> = SearchViewModel::class.java

    override fun initView() {
        adapter.data = newsList
        adapter.bindListener = { view, news, _ -> (view as ItemStyleListNews).bindNews(news, getString(R.string.ad_unit_id_home_list)) }
        adapter.clickListener = { view, news -> NewsDetailActivity.startById(view.context, news.id, news.title, 0) }
        AdManager.stickyBanner(requireContext(), NmgApplication.instance.preferences.adSearchDataJson, getString(R.string.ad_unit_id_search_sticky))?.let {
            it.loadAd(AdManager.adRequestBuilder().build())
            fl_search_ad.addView(it)
        }
        rv_search_result.layoutManager = LinearLayoutManager(context)
        rv_search_result.adapter = adapter
        rv_search_result.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // At the end of the list the next page of the same keyword is asked for.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                    viewModel.searchArticles(viewModel.resultKeyword)
                }
            }
        })
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val keyword = s.toString().trim()
                show(if (keyword.isEmpty()) sv_search_hot else tfl_suggestions)
                if (keyword.isNotEmpty()) viewModel.loadSuggestions(keyword)
            }
        })
        et_search.setOnEditorActionListener { _, actionId, _ ->
            val keyword = et_search.text.toString().trim()
            if (actionId == EditorInfo.IME_ACTION_SEARCH && keyword.isNotEmpty()) search(keyword)
            actionId == EditorInfo.IME_ACTION_SEARCH
        }
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        viewModel.getHotKeywords().observe(viewLifecycleOwner) { showKeywords(tfl_hot_keywords, it) }
        viewModel._hotArticles.observe(viewLifecycleOwner) { articles ->
            fl_hot_articles.removeAllViews()
            articles.forEach { article ->
                val item = SearchItemHot(requireContext(), null)
                (item.findCachedView(R.id.tv_hot_title) as TextView).text = article.title
                item.setOnClickListener(SearchHotClickListener(item, article))
                fl_hot_articles.addView(item, ViewGroup.MarginLayoutParams(WRAP_CONTENT, WRAP_CONTENT))
            }
        }
        viewModel.suggestions.observe(viewLifecycleOwner) { showKeywords(tfl_suggestions, it) }
        viewModel.searchResults.observe(viewLifecycleOwner) {
            newsList.addAll(it)
            adapter.notifyDataSetChanged()
        }
    }

    /** Keywords as tags; a tapped one is searched. */
    private fun showKeywords(layout: TagFlowLayout, keywords: List<HotKeyword>) {
        layout.setAdapter(object : TagAdapter<HotKeyword>(keywords) {
            override fun getView(parent: TagFlowLayout, position: Int, t: HotKeyword): View =
                (LayoutInflater.from(context).inflate(R.layout.item_tag, parent, false) as TextView).apply { text = t.name }
        })
        layout.setOnTagClickListener { _, position, _ ->
            search(keywords[position].name)
            true
        }
    }

    private fun show(part: View) {
        listOf(sv_search_hot, tfl_suggestions, rv_search_result).forEach {
            it.visibility = if (it == part) View.VISIBLE else View.GONE
        }
    }

    /** Shows the keyword in the box and its results from the first page (kept if already listed). */
    fun search(keyword: String) {
        if (et_search.text.toString() != keyword) et_search.setText(keyword)
        show(rv_search_result)
        if (keyword == viewModel.resultKeyword && newsList.isNotEmpty()) return
        newsList.clear()
        adapter.notifyDataSetChanged()
        viewModel.searchArticles(keyword)
    }

    override fun onReleaseViews() {
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.OpenSearchPage) {
        SearchCache.keyword = null
        search(event.keyword)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.refreshSearchData) {
        SearchCache.keyword?.let {
            SearchCache.keyword = null
            search(it)
        }
    }
}
