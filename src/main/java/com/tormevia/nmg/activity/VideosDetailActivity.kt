/*
 * Shows one video in detail, taking it from the parcelled list passed by the launcher or fetching
 * it by id, then fills the header, the bookmark icon and detail_view. detail_view calls back
 * through the ListViewDataSource methods for the current video, share text, playlist state and
 * list binding. The two companion launchers check connectivity, then write the intent extras that
 * initView and getData read. Bookmark changes go through the repository inside the view model's
 * doAsync and are posted on EventBus. This screen also subscribes to those events, so its icon
 * follows changes made on other screens.
 */
package com.tormevia.nmg.activity

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.mobile.app.adapter.VideoListAdapter
import com.mobile.app.util.PlayListCache
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.extension.defaultDelay
import com.tormevia.nmg.extension.setClickListener
import com.tormevia.nmg.model.NmgMessageEvent
import com.tormevia.nmg.model.VideoData
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import com.tormevia.nmg.utils.TrackingManager
import com.tormevia.nmg.viewmodel.VideoDetailListViewModel
import com.tormevia.nmg.widget.VideoDetailView

import app.prefs.ShareHelper
import app.shared.core.util.NewsDetailSerializer
import app.util.ViewUtils

import kotlinx.android.synthetic.main.activity_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Serves as detail_view's data source, so the view reads videoList[0] and the view model's
 * playlist state through this activity rather than holding them itself.
 */
class VideosDetailActivity : BaseViewModelActivity<VideoDetailListViewModel>(), VideoDetailView.ListViewDataSource {


    private fun onBackClick() {
        finish()
    }

    /**
     * Finishes first, then posts an event asking for the bookmark page to be opened by whichever
     * subscriber handles it.
     */
    private fun onBookmarkTabClick() {
        finish()
        EventBus.getDefault().post(NmgMessageEvent.OpenCollectPage())
    }

    private fun onRetryClick() {
        getData()
    }

    private fun onShareClick() {
        // The share button stays hidden until getData finishes, so videoList holds a video by the
        // time this runs; a null universal_url is shared as an empty URL and the category is
        // always "0".
        val currentVideo = videoList[0]
        val itemId = currentVideo.id.toString()
        val shareUrl = currentVideo.universal_url?:""
        val category = "0"
        val title = currentVideo.title

        ShareHelper.share(
            this@VideosDetailActivity,
            shareUrl,
            itemId,
            category,
            title,
            NewsDetailSerializer.serialize(currentVideo),
            currentVideo.share_title,
            getShareText()
        )
    }

    /**
     * Adds the bookmark when the current video has none and removes it otherwise. The local flag,
     * icon and add/remove event change only when the answer has status true; on a false status the
     * screen stays as it was.
     */
    private fun onBookmarkClick() {
        getViewModel().doAsync {
            val video = videoList[0]
            if (!video.isBookmarked) {
                // Without a login the token is empty and the server answers with an error.
                val res = repository.addBookmark(
                    NmgApplication.instance.preferences.accessToken,
                    RetrofitClient.token, video.id.toString(),"video" )
                if (res.status) {
                    video.bookmark()
                    iv_bookmark.setColorFilter(
                        ContextCompat.getColor(
                            this@VideosDetailActivity,
                            R.color.colorPrimary
                        )
                    )
                    iv_bookmark.setImageResource(R.drawable.bookmark_selected)
                    rl_collect_tip.visibility = View.VISIBLE
                    // The tip shows for 2000 ms, then hides itself.
                    rl_collect_tip.postDelayed(
                        { rl_collect_tip.visibility = View.GONE },
                        2000)
                    EventBus.getDefault().post(NmgMessageEvent.AddCollect(video.id, "video"))
                    // The id only serves as a receiver here; tracking runs just when the video has
                    // a title.
                    video.id.takeIf{ video.title != null }?.also {
                        TrackingManager.instance.trackAddBookmark(
                            NewsDetailSerializer.serialize(video),
                            getShareText()
                        )
                    }
                }
            }
            else {
                val res = repository.removeBookmark(
                    NmgApplication.instance.preferences.accessToken,
                    RetrofitClient.token,
                    video.id.toString(), "video" )
                if (res.status) {
                    video.unBookmark()
                    iv_bookmark.setImageResource(R.drawable.bookmark)
                    iv_bookmark.clearColorFilter()
                    EventBus.getDefault().post(NmgMessageEvent.RemoveCollect(video.id, "video"))
                    video.id.takeIf { video.title != null }?.also {
                        TrackingManager.instance.trackRemoveBookmark(
                            NewsDetailSerializer.serialize(video),
                            getShareText()
                        )
                    }
                }
            }
            // Posted after either branch, even when the server refused, so the bookmark page
            // reloads either way.
            EventBus.getDefault().post(NmgMessageEvent.RefreshCollectPage())
        }
    }

    /**
     * Another screen can ask for a reload. The flag is cleared so the view is bound as not loaded
     * until onResultCode or showDetailView sets it again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.refreshDetailData) {
        dataLoaded = false
        getData()
    }

    /**
     * Merges a list from the view model into the floating adapter. An empty adapter takes the list
     * as is, and a list no longer than the shown one replaces it. A longer list is checked at the
     * adapter's last index: with 10 shown and 20 arriving, videos[9] must match the last non-ad
     * shown item in id and type, or all 20 replace the shown items.
     */
    private fun onListUpdated(adapter: VideoListAdapter<VideoData>, refreshLayout: SwipeRefreshLayout, videos: List<VideoData>) {
        if (adapter.getItems().isEmpty()) {
            adapter.setItems(videos)
        } else if (videos.size > adapter.getItems().size) {
            val myListEnd = adapter.getItems().last{
                "ad" != it.item_type
            }
            val startListEnd = videos[adapter.getItemCount() - 1]

            // Append only the new page when the last non-ad item still lines up, otherwise replace everything
            if (myListEnd.id == startListEnd.id && myListEnd.item_type == startListEnd.item_type) {
                // Appends what follows the shown items. With 10 items shown and 20 delivered,
                // indexes 10 through 19 are added.
                adapter.addItems(videos.subList(adapter.getItems().size, videos.size))
            } else {
                adapter.setItems(videos)
            }
        } else {
            adapter.setItems(videos)
        }

        // The spinner stops only once the view model no longer reports a refresh in progress.
        getViewModel().run {
            if (!isRefreshing) {
                refreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Null until getData has filled videoList; getShareText and onResultCode rely on this to skip
     * their work.
     */
    override fun getCurrentVideo(): VideoData? {
        return if (videoList.isEmpty()) null else videoList[0]
    }

    private var timer: CountDownTimer? = null

    private var duration: Long = 0

    /**
     * Read from the intent in initView. When set, onResultCode leaves for a web page and
     * hasBackedUrl reports true.
     */
    private var backedUrl: String? = null

    override fun initView() {
        // Set before getData starts, so the view can call back into this activity once it is
        // bound.
        detail_view.listViewDataSource = this

        // Hidden until getData has a video, so sharing never reads an empty list.
        rl_share.visibility = View.GONE
        rl_back.setClickListener({ onBackClick() }, defaultDelay())


        tv_check_bookmark.setClickListener({ onBookmarkTabClick() }, defaultDelay())

        btn_retry.setClickListener { onRetryClick() }

        // -1 is the default when the int extra is absent, which is the case for startByShareId.
        // The share id string is then used instead, or an empty id if that is missing too.
        var detailId = intent.getIntExtra(Launcher.DETAIL_ID, -1).toString()
        if (detailId == "-1") {
            detailId = intent.getStringExtra(Launcher.DETAIL_SHARE_ID) ?: ""
            intent.getBooleanExtra(Launcher.DETAIL_FROM_PUSH, false)
        }
        backedUrl = intent.getStringExtra(Launcher.DETAIL_BACKED_URL)

        // Stored before getData, which fetches by this id when no list was passed.
        this.detailId = detailId
        getData()

        EventBus.getDefault().register(this)

        rl_share.setClickListener { onShareClick() }
        rl_bookmark.setClickListener { onBookmarkClick() }
    }

    var detailId: String = ""
    val repository = RepositoryImp()
    var videoList: MutableList<VideoData> = mutableListOf()
    var dataLoaded = false
    /**
     * Fills videoList, then tracks a page view, refreshes the playlist cache when needed, reveals
     * the views and binds the first video. When the answer carries one specific error code, its
     * message is shown and the screen closes after 500 ms. It returns before any view is shown or
     * tracked.
     */
    fun getData() {
        dataLoaded = false

        getViewModel().doAsync {
            val passedVideos = intent.getParcelableArrayListExtra<VideoData>(Launcher.VIDEO_DATA)
            // A non-empty passed list wins and its first element becomes the current video, so no
            // request is made.
            if (passedVideos != null && passedVideos.isNotEmpty()) {
                videoList = passedVideos
            } else {
                loading.visibility = View.VISIBLE
                val video = repository.getVideoById(detailId)
                if (video.error != null && video.error!!.code == "00505003") {
                    Toast.makeText(this@VideosDetailActivity, video.error!!.message, Toast.LENGTH_LONG).show()
                    ViewUtils.postOnMainThreadDelayed(this, 500L) {
                        finish()
                    }
                    return@doAsync
                }
                // The fresh answer replaces the list, so videoList[0] is the video just loaded.
                videoList = mutableListOf(video)
            }

            val currentVideo = getCurrentVideo()
            currentVideo?.run {
                val catName = category?.firstOrNull()?.name ?: ""
                // For category "News", title "Hi" and id 42 this gives "/News/Hi-42". Without a
                // category it gives "//Hi-42". getShareText builds the same path.
                val path = String.format("/%s/%s-%s", catName, title, id.toString())
                TrackingManager.instance.trackPageView(path, "article", null)
            }

            // Playlists are fetched only when the shared cache is expired or empty; a null
            // playlist in the answer is stored as an empty list.
            if (PlayListCache.isExpired() || PlayListCache.playLists.isEmpty()) {
                val playListWrapper = repository.getPlayList()
                PlayListCache.update(playListWrapper.playlist ?: emptyList())
            }
            // Opened once the cache holds the playlists the list shows as tabs.
            if (intent.getBooleanExtra(Launcher.SHOW_MORE_LIST, false)) {
                detail_view.openPlayList(videoList[0].playlist_id, videoList[0].playlist_name)
            }

            loading.visibility = View.GONE
            detail_view.visibility = View.VISIBLE
            rl_share.visibility = View.VISIBLE
            rl_bookmark.visibility = View.VISIBLE

            // The header shows the playlist name, not the video title.
            tv_title.text = videoList[0].playlist_name

            if (videoList[0].isBookmarked) {
                iv_bookmark.setColorFilter(ContextCompat.getColor(this@VideosDetailActivity, R.color.colorPrimary))
                iv_bookmark.setImageResource(R.drawable.bookmark_selected)
            } else {
                iv_bookmark.setImageResource(R.drawable.bookmark)
                iv_bookmark.clearColorFilter()
            }

            // Binds with the flag cleared at the top of this method; onResultCode and
            // showDetailView rebind with true once the view reports back.
            detail_view.bindView(videoList[0], dataLoaded, false)
            logContentView(videoList[0].id.toString(), "video")
        }
    }

    override fun onViewModelReady() {

    }
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Counts elapsed milliseconds in one-second ticks: after 3 ticks duration is about 3000,
        // and onFinish pins it at 20000.
        this.timer = object : CountDownTimer(20000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                duration = 20000 - millisUntilFinished
            }

            override fun onFinish() {
                duration = 20000
            }
        }.start()
    }


    /**
     * Undoes what onCreate and initView set up: stops the timer, leaves EventBus and releases the
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        EventBus.getDefault().unregister(this)
        detail_view.destroyPlayer()
    }

    override fun onPause() {
        super.onPause()
        // Playback state is collected before the player pauses, so it reflects the position at the
        // moment of leaving.
        detail_view?.let {
            it.collectPlaybackState()
            it.playerBinder?.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        detail_view?.let {
            it.playerBinder?.onResume()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The extra keys are private, so start and startByShareId are the only ways to fill the intent
     * this screen reads.
     */
    companion object Launcher {
        private const val DETAIL_ID = "detail_id"
        private const val DETAIL_TITLE = "detail_title"
        private const val DETAIL_SHARE_ID = "detail_share_id"
        private const val DETAIL_BACKED_URL = "detail_backed_url"
        private const val DETAIL_FROM_PUSH = "detail_from_push"
        private const val VIDEO_DATA = "video_data"
        private const val SHOW_MORE_LIST = "show_more_list"

        /** fromPush and backedUrl (the web page an error answer falls back to) come from DeepLinkActivity. */
        @JvmOverloads
        fun start(context: Context, detailId: Int, detailTitle: String, data: List<VideoData>, showMoreList: Boolean,
                   fromPush: Boolean = false, backedUrl: String? = null) {
            // 仅跳转详情activity
            val connectivityManager = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Without an available network both launchers only show a toast and start nothing.
            if (null == activeNetworkInfo || !activeNetworkInfo.isAvailable) {
                Toast.makeText(context, "尚未連接網絡", Toast.LENGTH_LONG).show()
                return
            }

            Intent(context, VideosDetailActivity::class.java).let {
                it.putExtra(DETAIL_ID, detailId)
                it.putExtra(DETAIL_TITLE, detailTitle)
                // Copied into an ArrayList as putParcelableArrayListExtra requires; getData treats
                // its first element as the video to show.
                it.putParcelableArrayListExtra(VIDEO_DATA, ArrayList(data))
                it.putExtra(SHOW_MORE_LIST, showMoreList)
                it.putExtra(DETAIL_FROM_PUSH, fromPush)
                if (backedUrl != null) it.putExtra(DETAIL_BACKED_URL, backedUrl)
                context.startActivity(it)
            }
        }

        /**
         * Writes no video list and no int id, so initView falls back to the share id and getData
         * always fetches the video.
         */
        fun startByShareId(
            context: Context,
            detailShareId: String,
            fromPush: Boolean = false,
            title: String? = null,
            backedUrl: String? = null
        ) {
            // 仅跳转详情activity
            val connectivityManager =
                context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            if (null == activeNetworkInfo || !activeNetworkInfo.isAvailable) {
                Toast.makeText(context, "尚未連接網絡", Toast.LENGTH_LONG).show()
                return
            }

            val intent = Intent(context, VideosDetailActivity::class.java)
            // This flag lets the launch work from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(DETAIL_SHARE_ID, detailShareId)
            intent.putExtra(DETAIL_FROM_PUSH, fromPush)
            // The web page this screen falls back to on an error answer.
            if (backedUrl != null) intent.putExtra(DETAIL_BACKED_URL, backedUrl)
            context.startActivity(intent)
        }

    }


    override fun getLayoutId() = R.layout.activity_detail

    override fun getViewModelClass(): Class<VideoDetailListViewModel> = VideoDetailListViewModel::class.java

    override fun onResultCode(code: String) {
        val backedUrl = backedUrl
        // With a backed URL the web page opens instead and this screen finishes. Without one, the
        // video is bound as loaded, when the first load brought one.
        if (backedUrl != null) {
            // The URL is recorded as a custom crash key before the web page opens.
            FirebaseCrashlytics.getInstance().setCustomKey("WebView URL", backedUrl)
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("url", backedUrl)
            startActivity(intent)
            finish()
        } else {
            dataLoaded = true
            loading.visibility = View.GONE
            getCurrentVideo()?.let { detail_view.bindView(it, dataLoaded, false) }
        }
    }

    /**
     * Marks the data as loaded, hides the spinner and rebinds. Unlike onResultCode it indexes
     * videoList directly, so it needs getData to have filled the list first.
     */
    override fun showDetailView() {
        dataLoaded = true
        loading.visibility = View.GONE
        detail_view.bindView(videoList[0], dataLoaded, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.ArticleScrolled) {
        val scrollY = event.scrollProgress
        val contentWidth = event.contentWidth
        val contentHeight = event.contentHeight
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.AddCollect) {
        // Events for other content types are ignored. This screen also receives the events it
        // posts itself, which sets the same icon a second time. videoList must already hold a
        // video.
        if (event.type != "video") return
        //更新页面
        if (event.detailId == videoList[0].id) {
            iv_bookmark.setColorFilter(
                ContextCompat.getColor(
                    this,
                    R.color.colorPrimary
                )
            )
            iv_bookmark.setImageResource(R.drawable.bookmark_selected)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.RemoveCollect) {
        if (event.type != "video") return
        //更新页面
        if (event.detailId == videoList[0].id) {
            iv_bookmark.setImageResource(R.drawable.bookmark)
            iv_bookmark.clearColorFilter()
        }
    }

    /**
     * True when the playlist id held by the view model equals the given position.
     */
    override fun hasPlayListLoaded(position: Int): Boolean {
        return getViewModel().getPlayListId() == position
    }

    /**
     * Stores the id in the view model.
     */
    override fun loadPlayList(profileId: Int) {
        getViewModel().setPlayListId(profileId)
    }

    override fun refreshFloatList() {
        getViewModel().refresh()
    }

    override fun bindFloatAdapter(adapter: VideoListAdapter<VideoData>, refreshLayout: SwipeRefreshLayout) {
        // Each list the view model emits for this activity goes through onListUpdated to the given
        // adapter and spinner.
        getViewModel().videos.observe(this) { onListUpdated(adapter, refreshLayout, it) }
    }

    override fun getShareText(): String {
        // An empty string before any video is loaded; otherwise the same path format used for
        // page-view tracking.
        val currentVideo = getCurrentVideo() ?: return ""
        return String.format(
            "/%s/%s-%s", currentVideo.category?.firstOrNull()?.name
                ?: "", currentVideo.title, currentVideo.id.toString()
        )
    }

    override fun onDataLoaded() {
        // Called back by the view once its content is ready, and starts the view model's list
        // load.
        getViewModel().load()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NmgMessageEvent.LoginSuccess) {
        // Rebinds after a login with the current loaded flag, so the view can redraw in the
        // logged-in state; it skips this when no video is loaded yet.
        if (videoList.size > 0) {
            detail_view?.bindView(videoList[0], dataLoaded, false)
        }
    }

    override fun hasBackedUrl(): Boolean {
        return backedUrl != null
    }

    /**
     * Reported as "article", the same type used for the page-view tracking in getData.
     */
    override fun getContentType(): String {
        return "article"
    }
}
