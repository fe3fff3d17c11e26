/*
 * Shows bookmarks through ItemListAdapter over newsList, which is filled from
 * CollectViewModel.datas. refresh is the single entry point: initData and six EventBus events call
 * it. It switches between the login tip and the list depending on whether an access token exists,
 * then either starts observing datas or asks the view model to reload. onReleaseViews resets
 * observing and unregisters from EventBus, so a recreated view starts observing again.
 */
package com.tormevia.nmg.fragment

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.ItemListAdapter
import app.base.BaseFragment
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.LoginActivity
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.viewmodel.CollectViewModel
import com.tormevia.nmg.widget.ItemStyleListNews
import kotlinx.android.synthetic.main.tab_collect.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * MainActivity's bookmarks tab (page 1): the logged-in user's bookmarked posts, reloaded when a
 * bookmark is added or removed elsewhere or the user logs in or out; logged out, a login offer.
 */
class CollectPage : BaseFragment<CollectViewModel>() {
    private val newsList = mutableListOf<NewsData>()
    private val adapter = ItemListAdapter<NewsData>(null)
    private var observing = false

    override fun getLayoutId(): Int = R.layout.tab_collect
    override fun getViewModelClass(): Class<CollectViewModel> = CollectViewModel::class.java

    override fun initView() {
        adapter.data = newsList
        // Rows are bound as ItemStyleListNews with the home-list ad unit id.
        adapter.bindListener = { view, news, _ -> (view as ItemStyleListNews).bindNews(news, getString(R.string.ad_unit_id_home_list)) }
        adapter.clickListener = { view, news -> NewsDetailActivity.startById(view.context, news.id, news.title, 0) }
        rv_collect.layoutManager = LinearLayoutManager(context)
        rv_collect.adapter = adapter
        btn_login.setOnClickListener { LoginActivity.start(requireContext()) }
        EventBus.getDefault().register(this)
    }

    override fun initData() {
        refresh()
    }

    /** The first logged-in refresh starts observing datas (its first read loads); later ones reload. */
    private fun refresh() {
        // Login state is judged only by a non-empty access token.
        val loggedIn = NmgApplication.instance.preferences.accessToken.isNotEmpty()
        ll_login_tip.visibility = if (loggedIn) View.GONE else View.VISIBLE
        rv_collect.visibility = if (loggedIn) View.VISIBLE else View.GONE
        // When logged out, the list is hidden, but its earlier contents stay in newsList.
        if (!loggedIn) return
        if (observing) {
            viewModel.loadDatas()
        } else {
            observing = true
            // The observer is tied to viewLifecycleOwner and ends with the view, so observing must
            // be reset when the view goes; otherwise a new view would never observe again.
            viewModel.datas.observe(viewLifecycleOwner) {
                newsList.clear()
                // Each emission replaces the whole list.
                newsList.addAll(it)
                adapter.notifyDataSetChanged()
            }
        }
    }

    override fun onReleaseViews() {
        EventBus.getDefault().unregister(this)
        observing = false
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.AddCollect) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.PlusCollect) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.RemoveCollect) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.RefreshCollectPage) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.LoginSuccess) = refresh()

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.LoginOut) = refresh()
}
