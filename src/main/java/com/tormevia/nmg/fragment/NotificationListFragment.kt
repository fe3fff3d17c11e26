/*
 * Runs the notification centre screen: a list of notifications loaded through the view model, an
 * empty-state layout, and a prompt to enable device push notifications when the system reports
 * them off. subscribeViewModel wires the list and empty-flag LiveData to the bind methods, then
 * starts a fetch with a calendar passed through prepareForQuery. Tapping an item routes by its
 * page and params JSON through handlePage, may open a video or news detail by postId, then marks
 * it read and rebinds its row. The adapter is lateinit, so onResume and the click callback rely on
 * initView having run first.
 */
package com.tormevia.nmg.fragment

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NotificationListAdapter
import app.base.BaseFragment
import app.prefs.AppPreferences
import app.prefs.SearchCache
import com.tormevia.nmg.R
import com.tormevia.nmg.activity.NewsDetailActivity
import com.tormevia.nmg.activity.TagListActivity
import com.tormevia.nmg.activity.VideosDetailActivity
import com.tormevia.nmg.activity.WebViewActivity
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.Notification
import com.tormevia.nmg.util.openNotificationSettings
import com.tormevia.nmg.util.prepareForQuery
import com.tormevia.nmg.utils.ActionDataKey
import com.tormevia.nmg.utils.AppPage
import com.tormevia.nmg.utils.TrackingManager
import com.tormevia.nmg.viewmodel.NotificationListViewModel
import java.util.Calendar
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

class NotificationListFragment : BaseFragment<NotificationListViewModel>() {
    /**
     * Lazy because requireContext throws until the fragment is attached.
     */
    private val preferences by lazy {
        AppPreferences(requireContext())
    }
    lateinit var adapter: NotificationListAdapter

    override fun getViewModelClass(): Class<NotificationListViewModel> {
        return NotificationListViewModel::class.java
    }

    override fun getTrackingPageName(): String = "notification_centre"

    override fun getTrackingPath(): String = "/notification_centre"

    override fun subscribeViewModel() {
        with(getViewModel()) {
            notificationList.observe(viewLifecycleOwner, ::bindNotifications)
            isNotificationEmpty.observe(this@NotificationListFragment, ::bindEmptyState)
            // The fetch starts only after both observers are registered, so its results reach the
            // bind methods.
            val calendar = Calendar.getInstance()
            calendar.prepareForQuery()
            fetchNotification(calendar)
        }
    }

    override fun initView() {
        // The !! throws if the view is not yet created.
        view?.findViewById<AppCompatImageView>(R.id.imvBack)!!.setOnClickListener(::onBackClick)
        adapter = NotificationListAdapter(
            onItemClick = { item, position ->
                item.page?.let { handlePage(it, item.params) }
                item.postId?.takeIf { postId -> postId.isNotEmpty() }?.let { postId ->
                    if (item.itemType == "video") {
                        // An itemType of exactly "video" opens the video detail; any other type
                        // opens news detail.
                        VideosDetailActivity.startByShareId(requireContext(), postId, true)
                    } else {
                        NewsDetailActivity.startByShareId(requireContext(), postId, true)
                    }
                }
                getViewModel().setUnreadState(item)
                adapter.notifyItemChanged(position)
            },
            onEmptyAction = ::onAdapterEmptyAction
        )
        view?.findViewById<RecyclerView>(R.id.rcvNotificationGroup)!!.adapter = adapter
        refreshPushSettingViews()
        view?.findViewById<AppCompatTextView>(R.id.btnGotoDevicePushSetting)!!.setOnClickListener(::onPushSettingClick)
        // Opening this screen clears the new-notification flag.
        preferences.hasNewNotification = false
        TrackingManager.instance.trackPageView(getTrackingPath(), getTrackingPageName(), null)
    }

    private fun openPushSettings() {
        // Nothing happens if the fragment is detached.
        context?.let {
            it.openNotificationSettings()
            // Records whether notifications were enabled at the moment of the click, before any
            // change in system settings.
            TrackingManager.instance.trackPushSettingClick(
                NotificationManagerCompat.from(requireContext()).areNotificationsEnabled(),
                this
            )
        }
    }

    /**
     * The suggestion text and the settings button always show together or hide together, and only
     * while push is off.
     */
    private fun refreshPushSettingViews() {
        val isAllowPush = NotificationManagerCompat.from(requireContext()).areNotificationsEnabled()
        view?.findViewById<View>(R.id.txtSuggestEnablePushNotification)!!.isVisible = !isAllowPush
        view?.findViewById<View>(R.id.btnGotoDevicePushSetting)!!.isGone = isAllowPush
    }

    override fun getLayoutId(): Int = com.sundaymore.mobileapp.R.layout.fragment_notification_list

    override fun onResume() {
        super.onResume()
        // Rebind the last row
        adapter.notifyItemChanged(adapter.itemCount - 1)
        refreshPushSettingViews()
    }

    private fun handlePage(page: String, params: String?) {
        // Unparseable params give a null json, so the tag and browser branches do nothing and
        // search posts a null keyword.
        val json = params?.let {
            try {
                JSONObject(it)
            } catch (e: Exception) {
                null
            }
        }
        // A page matching none of these values is ignored.
        when(page) {
            AppPage.TAG.rawValue -> {
                // The id may come as a digit string or a JSON number.
                val id = json?.opt(ActionDataKey.ID.rawValue)?.toString()?.toIntOrNull()
                // A non-string name becomes null.
                val channelName = json?.opt(ActionDataKey.NAME.rawValue) as? String

                // For params {"id":"42","name":"Tech"} this opens the tag list with 42, "Tech" and
                // "tag"; a missing id or empty name opens nothing.
                id?.let {
                    if (channelName != null && channelName.isNotEmpty()) {
                        TagListActivity.start(requireContext(), it, channelName, "tag")
                    }
                }
            }
            AppPage.SEARCH.rawValue -> {
                var keyword = if (json != null) json.opt(ActionDataKey.KEYWORD.rawValue) as? String else null
                // The keyword is cached before the event is posted and this activity is finished.
                SearchCache.keyword = keyword
                EventBus.getDefault().post(NmgMessageEvent.OpenSearchPage(keyword))
                activity?.finish()
            }
            AppPage.IN_APP_BROWSING.rawValue -> {
                var url = if (json != null) json.opt(ActionDataKey.URL.rawValue) as? String else null
                // A missing or empty url opens nothing.
                url?.takeIf { it.isNotEmpty() }?.let { WebViewActivity.start(requireContext(), it) }
            }
            // These three pages post the same GoToPage event with no payload, then finish the
            // activity.
            AppPage.KISS_DIRECTORY.rawValue -> {
                EventBus.getDefault().post(NmgMessageEvent.GoToPage<Any>())
                activity?.finish()
            }
            AppPage.iTRIAL.rawValue -> {
                EventBus.getDefault().post(NmgMessageEvent.GoToPage<Any>())
                activity?.finish()
            }
            AppPage.EMAG.rawValue -> {
                EventBus.getDefault().post(NmgMessageEvent.GoToPage<Any>())
                activity?.finish()
            }
        }
    }

    private fun bindNotifications(notifications: List<Notification>?) {
        // The footer row is laid out before the rows come; the list opens at its newest row.
        adapter.submitList(notifications) { view?.findViewById<RecyclerView>(R.id.rcvNotificationGroup)?.scrollToPosition(0) }
    }

    /**
     * The empty layout and the list are never visible together.
     */
    private fun bindEmptyState(isEmpty: Boolean) {
        view?.findViewById<View>(R.id.layoutNotificationEmpty)!!.isVisible = isEmpty
        view?.findViewById<View>(R.id.rcvNotificationGroup)!!.isGone = isEmpty
    }

    private fun onBackClick(view: View?) {
        // Navigates back first, then tracks the click.
        activity?.onBackPressed()
        TrackingManager.instance.trackEvent("back_click", null, this)
    }

    private fun onPushSettingClick(view: View?) {
        openPushSettings()
    }

    /**
     * The adapter's empty-state action does the same as the settings button.
     */
    private fun onAdapterEmptyAction() {
        openPushSettings()
    }
}
