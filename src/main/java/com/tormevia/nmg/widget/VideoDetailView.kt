package com.tormevia.nmg.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.ViewUtils
import com.mobile.app.adapter.VideoListAdapter
import com.mobile.app.util.PlayListCache
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.VideoData
import kotlinx.android.synthetic.main.view_video_detail.*

/**
 * The video page: the player of the bound video with its title, and the floating list of a playlist's videos, which
 * listViewDataSource pages, refreshes and fills.
 */
class VideoDetailView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    interface ListViewDataSource {
        fun getCurrentVideo(): VideoData?
        fun hasPlayListLoaded(position: Int): Boolean
        fun loadPlayList(profileId: Int)
        fun refreshFloatList()
        fun bindFloatAdapter(adapter: VideoListAdapter<VideoData>, refreshLayout: SwipeRefreshLayout)
        fun getShareText(): String
        fun onDataLoaded()
        fun showDetailView()
        fun hasBackedUrl(): Boolean
        fun getContentType(): String
    }

    /**
     * Follows the bound player: it pauses and resumes it, and onResume plays again only when the last collected state
     * was playing. A ready player takes the page out of its loading state.
     */
    inner class PlayerBinder : AbstractYouTubePlayerListener() {
        var player: YouTubePlayer? = null
        var state = PlayerConstants.PlayerState.UNKNOWN
        var wasPlaying = false

        override fun onReady(youTubePlayer: YouTubePlayer) {
            player = youTubePlayer
            listViewDataSource?.showDetailView()
        }

        override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerConstants.PlayerState) {
            this.state = state
        }

        fun onPause() {
            player?.pause()
        }

        fun onResume() {
            if (wasPlaying) player?.play()
        }
    }

    private val floatAdapter = VideoListAdapter<VideoData>({ parent ->
        ItemVideo(parent.context, null).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }, { view, video -> (view as ItemVideo).bindView(video) })

    var playerBinder: PlayerBinder? = null
    private var playerView: YoutubeView? = null
    private var boundVideoCode: String? = null

    var listViewDataSource: ListViewDataSource? = null
        set(value) {
            field = value
            value?.bindFloatAdapter(floatAdapter, srl_float)
        }

    init {
        ViewUtils.inflateInto(this, R.layout.view_video_detail)
        rv_float.layoutManager = LinearLayoutManager(context)
        rv_float.adapter = floatAdapter
        // The next page is asked for once the list cannot scroll further down.
        rv_float.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy > 0 && !recyclerView.canScrollVertically(1)) listViewDataSource?.onDataLoaded()
            }
        })
        srl_float.setOnRefreshListener { listViewDataSource?.refreshFloatList() }
        tv_playlist.setOnClickListener {
            listViewDataSource?.getCurrentVideo()?.let { openPlayList(it.playlist_id, it.playlist_name) }
        }
        tv_float_close.setOnClickListener { ll_float_list.visibility = View.GONE }
    }

    /**
     * Shows the video's title and playlist; the player is built again only for another video or when reload is set.
     */
    fun bindView(video: VideoData, isLoaded: Boolean, reload: Boolean) {
        tv_video_title.text = video.title
        tv_playlist.text = video.playlist_name
        pb_player.visibility = if (isLoaded) View.GONE else View.VISIBLE
        if (reload || playerView == null || boundVideoCode != video.video_code) {
            destroyPlayer()
            boundVideoCode = video.video_code
            val youtubeView = YoutubeView(context, null, (context as LifecycleOwner).lifecycle, video.video_code ?: "", 0)
            val youTubePlayerView = youtubeView.findCachedView(R.id.youtube_player_view) as YouTubePlayerView
            val binder = PlayerBinder()
            youTubePlayerView.addYouTubePlayerListener(binder)
            fl_player.addView(youtubeView)
            playerView = youtubeView
            playerBinder = binder
        }
    }

    /**
     * Opens the floating list on the playlist; its videos are asked for unless that playlist is the one loaded.
     */
    fun openPlayList(id: Int, name: String?) {
        tv_float_title.text = name
        ll_playlists.removeAllViews()
        PlayListCache.playLists.forEach { playList ->
            val tab = View.inflate(context, R.layout.item_video_playlist_tab, null) as TextView
            tab.text = playList.name
            tab.isSelected = playList.id == id
            tab.setOnClickListener { openPlayList(playList.id, playList.name) }
            ll_playlists.addView(tab)
        }
        ll_float_list.visibility = View.VISIBLE
        listViewDataSource?.let {
            if (!it.hasPlayListLoaded(id)) it.loadPlayList(id)
        }
    }

    /**
     * Remembers whether the video was playing, so that onResume goes on only then.
     */
    fun collectPlaybackState() {
        playerBinder?.let { it.wasPlaying = it.state == PlayerConstants.PlayerState.PLAYING }
    }

    fun destroyPlayer() {
        playerView?.let {
            val youTubePlayerView = it.findCachedView(R.id.youtube_player_view) as YouTubePlayerView
            (context as LifecycleOwner).lifecycle.removeObserver(youTubePlayerView)
            youTubePlayerView.release()
            fl_player.removeView(it)
        }
        playerView = null
        playerBinder = null
    }
}
