/*
 * Builds the home tab in initView: the category tab binding, hot-topic bubbles, carousel and
 * sticky ad. initData then feeds the category list to categoryTabView's view model, from cached
 * JSON or from the repository. categoryTabView receives this fragment as its
 * HomepageCategoryTabListener, and onCategoryListChanged rebuilds the whole pager with one
 * HomeTabFragment per category and rebinds the tab strip. Bubble taps come to onBubbleClick, which
 * posts HomePageInteracted before routing the tap.
 */
package com.tormevia.nmg.fragment

import app.adapter.FragmentTabPagerAdapter
import app.base.BaseFragment
import app.prefs.AppPreferences
import app.shared.common.listener.HotTopicBubbleListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems
import com.sundaymore.mobileapp.R
import com.sundaymore.mobileapp.databinding.TabHome2Binding
import com.sundaymore.mobileapp.listener.HomepageCategoryTabListener
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.model.Bubble
import com.tormevia.nmg.model.CategoryData
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.utils.AdManager
import com.tormevia.nmg.viewmodel.BaseViewModel
import com.tormevia.nmg.widget.homepage.bubbles.HotTopicBubbleRecyclerView
import kotlinx.android.synthetic.main.tab_home.*
import org.greenrobot.eventbus.EventBus

/**
 * Home tab: hot-topic bubbles, the carousel banner, and one news page per category (the
 * categories Splash cached, else fetched) under the category tabs, and the bottom-sticky banner of the
 * "home" slot Splash stored. NmgApplication reads
 * categories and the pager R.id.viewpager for drop_off.
 */
class HomePage : BaseFragment<BaseViewModel>(), HomepageCategoryTabListener, HotTopicBubbleListener {
    private val preferences by lazy { AppPreferences(requireContext()) }
    private val repository = RepositoryImp()
    private lateinit var binding: TabHome2Binding

    var categories: List<CategoryData>? = null

    override fun getLayoutId(): Int = R.layout.tab_home
    override fun getViewModelClass(): Class<BaseViewModel> = BaseViewModel::class.java

    override fun initView() {
        // The binding is inflated into categoryTabView and attached; onCategoryListChanged uses
        // it, so it has to exist before any category list arrives.
        binding = TabHome2Binding.inflate(layoutInflater, categoryTabView, true)
        categoryTabView.bind(binding, viewLifecycleOwner, this)
        HotTopicBubbleRecyclerView.bindVisibility(hotTopicBubbles, this, hotTopicBubbles.viewModel, viewLifecycleOwner, true)
        carouselBanner.bind(viewLifecycleOwner)
        bindAd()
    }

    /** The bottom-sticky banner, sized as Splash stored the "home" slot; an ad that fails to load leaves it empty. */
    private fun bindAd() {
        // A null result from stickyBanner skips the ad entirely.
        val banner = AdManager.stickyBanner(requireContext(), preferences.adHomeDataJson, getString(R.string.ad_unit_id_home_sticky)) ?: return
        banner.loadAd(AdManager.adRequestBuilder().build())
        fl_home_ad.addView(banner)
    }

    override fun initData() {
        if (preferences.categoryJsons.isNotEmpty()) {
            // Cached JSON is used first; the network is asked only when nothing is cached, and a
            // null data field leaves the categories unset.
            categoryTabView.viewModel.categories.value =
                Gson().fromJson(preferences.categoryJsons, object : TypeToken<List<CategoryData>>() {}.type)
        } else {
            viewModel.launchUI {
                repository.getCategories().data?.let { categoryTabView.viewModel.categories.value = it }
            }
        }
    }

    override fun onCategoryListChanged(list: List<CategoryData>) {
        // Replaced on every change, so readers always see the list the pager was last built from.
        categories = list
        val pages = FragmentPagerItems(requireContext())
        list.forEachIndexed { position, category ->
            pages.add(FragmentPagerItem.of(category.name, HomeTabFragment::class.java, HomeTabFragment.arguments(category.id, position)))
        }
        // A new adapter is made for each list, so existing pages are replaced rather than updated.
        binding.viewPager.adapter = FragmentTabPagerAdapter(childFragmentManager, pages)
        binding.smartTabLayout.setViewPager(binding.viewPager)
    }

    override fun onBubbleClick(bubble: Bubble) {
        EventBus.getDefault().post(NmgMessageEvent.HomePageInteracted())
        // Only type "search" opens search, with the bubble name as the keyword; any other type
        // goes to TagListActivity, where "category" also sets the article referer.
        if (bubble.type == "search") {
            EventBus.getDefault().post(NmgMessageEvent.OpenSearchPage(bubble.name))
        } else {
            TagListActivity.start(requireContext(), bubble.id, bubble.name, bubble.type)
        }
    }
}
