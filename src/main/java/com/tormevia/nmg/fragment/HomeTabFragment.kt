/*
 * Shows one category's news list. initView wires the adapter, the end-of-list scroll trigger and
 * pull-to-refresh, and initData points the view model at the category from the arguments, observes
 * its news and starts the first load. Each list the view model posts goes into newsList, replacing
 * it unless a load-more is running, in which case it is appended. loadingMore tells the two cases
 * apart, and onIntegerChanged clears it when a load ends.
 */
package com.tormevia.nmg.fragment

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemListAdapter
import app.base.BaseFragment
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.viewmodel.NewsViewModel
import com.tormevia.nmg.widget.ItemNews
import com.tormevia.nmg.widget.SmoothScrollLayoutManager
import kotlinx.android.synthetic.main.fragment_home_tab.*
import org.greenrobot.eventbus.EventBus

/**
 * One category page of the home tab: the category's news as cards, pull to refresh, and the next
 * page (by offset) once the list is scrolled to its end. A tap opens the article.
 */
class HomeTabFragment : BaseFragment<NewsViewModel>() {
    /**
     * The adapter's own data list, set at initView, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private val newsList = mutableListOf<NewsData>()
    private val adapter = ItemListAdapter<NewsData>(null)
    /**
     * True from the moment the scroll listener asks for the next page until onIntegerChanged;
     * while it is set, further scroll triggers are ignored and posted lists are appended.
     */
    private var loadingMore = false

    override fun getLayoutId(): Int = R.layout.fragment_home_tab
    override fun getViewModelClass(): Class<NewsViewModel> = NewsViewModel::class.java

    override fun initView() {
        val filterId = requireArguments().getInt(FILTER_ID)
        adapter.style = getCardViewStyle()
        adapter.data = newsList
        adapter.bindListener = { view, news, _ -> (view as ItemNews).bindNews(news, getString(R.string.ad_unit_id_home_list)) }
        // Ad items are not opened; any other tap first posts HomePageInteracted, then opens the
        // article with this page's filterId.
        adapter.clickListener = { view, news ->
            if (news.type != "ad") {
                EventBus.getDefault().post(NmgMessageEvent.HomePageInteracted())
                NewsDetailActivity.startById(view.context, news.id, news.title, filterId)
            }
        }
        recyclerView.layoutManager = SmoothScrollLayoutManager(requireContext())
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Loads more only when the last adapter position is visible; with itemCount 21
                // that is position 20. A hidden footer means the last page came back empty, so
                // loading stops.
                if (adapter.showFooter && !loadingMore && last == adapter.itemCount - 1) {
                    loadingMore = true
                    viewModel.loadMoreDatas()
                }
            }
        })
        // The refresh layout's own load-more is turned off, because paging comes from the scroll
        // listener above.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshListener {
            viewModel.refreshNews()
            EventBus.getDefault().post(NmgMessageEvent.RefreshCarouselBanner())
        }
    }

    override fun initData() {
        // filterId and position must be set before loadDatas runs below.
        viewModel.filterId = requireArguments().getInt(FILTER_ID)
        viewModel.position = requireArguments().getInt(POSITION)
        viewModel.news.observe(viewLifecycleOwner) { list ->
            if (!loadingMore) newsList.clear()
            newsList.addAll(list)
            // An empty page means the category has no more posts.
            adapter.showFooter = list.isNotEmpty()
            adapter.notifyDataSetChanged()
        }
        viewModel.loadDatas()
    }

    // Every load ends here, failed or not.
    override fun onIntegerChanged(code: Int?) {
        // Cleared on failure too, so the next scroll to the end can try again.
        loadingMore = false
        refreshLayout?.finishRefresh()
    }

    companion object {
        private const val FILTER_ID = "filter_id"
        private const val POSITION = "position"

        /** The home tab lists its news as cards. */
        @JvmStatic
        fun getCardViewStyle(): String = "card_view"

        /**
         * Builds the arguments that initView and initData read back under the same keys.
         */
        fun arguments(filterId: Int, position: Int): Bundle = bundleOf(FILTER_ID to filterId, POSITION to position)
    }
}
