/*
 * Shows the user's subscription purchase history as a paged list with pull-to-refresh.
 * SubsHistoryViewModel owns the data and the paging state. Its historyList, loadingState and
 * hasMore LiveData drive the list, the empty view, the refresh spinner and the loading footer,
 * while the scroll listener asks for further pages through the shared isLoading flag. The first
 * load comes from the billing client setup LiveData rather than from onLoadData. A refresh also
 * follows each successful subscription, received over EventBus, which is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.tormevia.nmg.activity

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.adapter.SubscriptionHistoryAdapter
import com.tormevia.nmg.extension.defaultDelay
import com.tormevia.nmg.extension.setClickListener
import com.tormevia.nmg.model.subscrpition.HistoryWrapper
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.utils.TrackingManager
import com.tormevia.nmg.viewmodel.BillingClientLifecycle
import com.tormevia.nmg.viewmodel.SubsHistoryViewModel
import com.tormevia.nmg.widget.LoadingFooter
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SubscriptionHistoryActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: LinearLayout
    private lateinit var mViewModel: SubsHistoryViewModel
    private val adapter = SubscriptionHistoryAdapter()

    override fun getLayoutId(): Int {
        return R.layout.activity_subscription_history
    }

    fun getAnalyticsName(): String {
        return ""
    }

    fun getScreenPath(): String {
        return "/emag_subscription_history"
    }

    override fun onLoadData() {

    }

    override fun initViews() {
        // The view model is assigned first because every listener and observer set up below reads
        // it.
        mViewModel = ViewModelProviders.of(this).get(SubsHistoryViewModel::class.java)
        findViewById<Button>(R.id.subscribeBtn).setClickListener { onSubscribeClicked(it) }
        val titleView = findViewById<TextView>(R.id.tv_title)
        titleView.text = "週刊訂閱"
        titleView.setTypeface(null, Typeface.BOLD)
        findViewById<View>(R.id.rl_share).visibility = View.GONE
        findViewById<View>(R.id.rl_back).setClickListener({ onBackClicked(it) }, defaultDelay())
        val mSwipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.mSwipeRefresh)
        mSwipeRefreshLayout.setOnRefreshListener { onRefresh() }

        recyclerView = findViewById(R.id.recyclerView)
        emptyView = findViewById(R.id.emptyView)
        recyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Updated on each scroll event, so the idle check reads the position at the moment
            // scrolling stopped.
            private var lastVisibleItem = 0
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Load the next page once scrolling stops on the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == adapter.itemCount) {
                    Log.d("SubsHistoryViewModel", "loadMore isLoading: ${mViewModel.isLoading}")
                    // The flag is set before the request, so repeated idle events on the last row
                    // start no second load while it stays true; loadData clears it when the page is in.
                    if (!mViewModel.isLoading) {
                        mViewModel.isLoading = true
                        // The page number comes from the view model, so this listener keeps no
                        // paging state of its own.
                        val page = mViewModel.nextPage
                        mViewModel.loadData(page)
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The cast holds because this same method installs a LinearLayoutManager above.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            }
        })
        mViewModel.historyList.observe(this, ::updateList)
        mViewModel.loadingState.observe(this) { onLoadingChanged(mSwipeRefreshLayout, it) }
        // A single footer instance is reused so that the add and remove calls in updateFooter
        // always refer to the same view.
        val footerView = LoadingFooter(this)
        mViewModel.hasMore.observe(this) { updateFooter(footerView, it) }
        // Loading waits until the billing client reports its setup result, because onBillingSetup
        // is what triggers the first refresh.
        NmgApplication.getInstance().billingClientLifecycle
            .clientSetup.observe(this) { onBillingSetup(mSwipeRefreshLayout, it) }
    }

    fun onSubscribeClicked(view: View) {
        TrackingManager.instance.trackEvent("mag_subscribe", null, this)
        SubscriptionActivity.launch(this)
    }

    fun onBackClicked(view: View) {
        finish()
    }

    fun onRefresh() {
        TrackingManager.instance.trackEvent("page_refresh", null, this)
        mViewModel.refresh()
    }

    fun updateList(list: List<HistoryWrapper>) {
        // An empty result swaps the list for the empty view. The adapter still gets the empty
        // list, which clears any rows left from earlier pages.
        if (list.isEmpty()) {
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
        adapter.setData(list)
    }

    fun onLoadingChanged(swipeRefreshLayout: SwipeRefreshLayout, isLoading: Boolean) {
        swipeRefreshLayout.isRefreshing = isLoading
        // While loading, both the list and the empty view are hidden. This method does not show
        // either one again when loading ends, because updateList sets that visibility.
        if (isLoading) {
            emptyView.visibility = View.GONE
            recyclerView.visibility = View.GONE
        }
    }

    fun updateFooter(footerView: LoadingFooter, isLoadingMore: Boolean) {
        if (isLoadingMore) {
            // The hasFooter checks keep the footer from being added twice or removed when it is
            // absent, since hasMore may repeat the same value.
            if (!adapter.hasFooter()) {
                adapter.addFooterView(footerView)
            }
        } else {
            if (adapter.hasFooter()) {
                adapter.removeFooterView(footerView)
            }
        }
    }

    fun onBillingSetup(mSwipeRefreshLayout: SwipeRefreshLayout, clientSetup: BillingClientLifecycle.ClientSetup) {
        // Any setup result other than SUCCESS disables pull-to-refresh and shows the empty view,
        // so no history request is made without a working billing client.
        if (BillingClientLifecycle.ClientSetup.SUCCESS == clientSetup) {
            mSwipeRefreshLayout.isEnabled = true
            mViewModel.refresh()
        } else {
            mSwipeRefreshLayout.isEnabled = false
            emptyView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching this activity once it is
        // being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Delivered on the main thread because the refresh it starts ends up changing views through
     * the observers above.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSubscriptionSuccess(event: NmgMessageEvent.SubscriptionSuccessEvent) {
        mViewModel.refresh()
    }
}
