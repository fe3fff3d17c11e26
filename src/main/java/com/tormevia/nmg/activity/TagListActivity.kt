/*
 * Shows a paged post list driven by loadPosts. loadData fetches the first page, and a scroll
 * listener asks for the next one whenever the list cannot scroll further down. The loading and
 * hasMore flags gate every fetch, and each page is appended to posts, which PostAdapter reads
 * directly. A sticky list banner is added to fl_list_ad only when AdManager returns one.
 */
package com.tormevia.nmg.activity

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.GenericViewHolder
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.widget.ItemStyleListNews
import kotlinx.coroutines.launch
import com.tormevia.nmg.utils.AdManager
import com.tormevia.nmg.NmgApplication
import android.widget.FrameLayout

/**
 * The posts of one tag or category (the API's posts?filter_id=), paged by offset (of posts, not ad rows) as the
 * list is scrolled to its end; a row opens the article, an ad row shows its ad as in the home feed.
 */
class TagListActivity : BaseActivity() {
    private val repository = RepositoryImp()
    private val posts = mutableListOf<NewsData>()
    /**
     * Stays 0 if the starting intent carried no tag id.
     */
    private var tagId = 0
    private var type: String? = null
    private var loading = false
    /**
     * Turns false once a page comes back empty, which stops all further loads.
     */
    private var hasMore = true

    override fun getLayoutId() = R.layout.activity_tag_list

    override fun initViews() {
        tagId = intent.getIntExtra(TAG_ID, 0)
        type = intent.getStringExtra(TYPE)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(TAG_NAME)
        findViewById<View>(R.id.rl_back).setOnClickListener { finish() }
        val list = findViewById<RecyclerView>(R.id.rv_tag_posts)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = PostAdapter()
        AdManager.stickyBanner(this, NmgApplication.instance.preferences.adListDataJson, getString(R.string.ad_unit_id_list_sticky))?.let {
            it.loadAd(AdManager.adRequestBuilder().build())
            findViewById<FrameLayout>(R.id.fl_list_ad).addView(it)
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false when the list is at its end, so reaching the
                // bottom requests the next page; the flags in loadPosts drop repeated calls.
                if (!recyclerView.canScrollVertically(1)) loadPosts()
            }
        })
    }

    override fun loadData() {
        loadPosts()
    }

    private fun loadPosts() {
        if (loading || !hasMore) return
        loading = true
        lifecycleScope.launch {
            try {
                // The offset counts only non-ad rows: with 20 posts and 2 ad rows loaded, posts
                // holds 22 entries but the request asks from offset 20.
                val page = repository.getNews(tagId, posts.count { it.type != "ad" }).data
                hasMore = page.isNotEmpty()
                posts.addAll(page)
                findViewById<RecyclerView>(R.id.rv_tag_posts).adapter?.notifyDataSetChanged()
            } catch (e: Exception) {
                // hasMore is left unchanged on failure, so the next scroll to the bottom tries
                // again; any exception shows the same toast.
                Toast.makeText(this@TagListActivity, "尚未連接網絡", Toast.LENGTH_LONG).show()
            }
            // Hidden after the first attempt whether it succeeded or failed, and loading is
            // released either way.
            findViewById<ProgressBar>(R.id.pb_tag_list).visibility = View.GONE
            loading = false
        }
    }

    inner class PostAdapter : RecyclerView.Adapter<GenericViewHolder<View>>() {
        override fun getItemCount() = posts.size

        /**
         * View type 1 marks ad rows, built as ItemStyleListNews; every other row uses
         * item_tag_post.
         */
        override fun getItemViewType(position: Int) = if (posts[position].type == "ad") 1 else 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = GenericViewHolder(
            if (viewType == 1) ItemStyleListNews(parent.context, null)
            else LayoutInflater.from(parent.context).inflate(R.layout.item_tag_post, parent, false))

        override fun onBindViewHolder(holder: GenericViewHolder<View>, position: Int) {
            val post = posts[position]
            // Ad rows return after binding, so the title, time and click listener below are set
            // only for posts.
            if (post.type == "ad") return (holder.itemView as ItemStyleListNews).bindNews(post, getString(R.string.ad_unit_id_home_list))
            holder.itemView.findViewById<TextView>(R.id.tv_post_title).text = post.title
            holder.itemView.findViewById<TextView>(R.id.tv_post_time).text = post.published_time
            // A category's posts are read with it as referer, so swiping stays in that category.
            holder.itemView.setOnClickListener {
                // A null title is passed as an empty string.
                NewsDetailActivity.launcher.startById(this@TagListActivity, post.id, post.title ?: "",
                    if (type == "category") tagId else 0)
            }
        }
    }

    companion object {
        private const val TAG_ID = "tag_id"
        private const val TAG_NAME = "tag_name"
        private const val TYPE = "type"

        @JvmStatic
        fun start(context: Context, id: Int, name: String, type: String) {
            val intent = Intent(context, TagListActivity::class.java)
            intent.putExtra(TAG_ID, id)
            intent.putExtra(TAG_NAME, name)
            intent.putExtra(TYPE, type)
            context.startActivity(intent)
        }
    }
}
