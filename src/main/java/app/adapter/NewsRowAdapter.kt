package app.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.prefs.TimeFormatter
import app.ui.GenericViewHolder
import com.bumptech.glide.Glide as GlideApp
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.NewsData
import com.tormevia.nmg.model.NewsDataKt

/**
 * Rows of the bookmarks and search lists: one item_style_list_news row a post (title, first
 * category, relative time, cover); a tap hands the post to onClick.
 */
class NewsRowAdapter(private val onClick: (NewsData) -> Unit) : RecyclerView.Adapter<GenericViewHolder<*>>() {
    val data: MutableList<NewsData> = mutableListOf()

    fun setList(list: List<NewsData>) {
        data.clear()
        addList(list)
    }

    fun addList(list: List<NewsData>) {
        data.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder<*> =
        GenericViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_style_list_news, parent, false))

    override fun onBindViewHolder(holder: GenericViewHolder<*>, position: Int) {
        val news = data[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_news_title).text = news.title
            findViewById<TextView>(R.id.tv_news_cat).text = news.category.firstOrNull()?.name ?: ""
            findViewById<TextView>(R.id.tv_news_time).text = TimeFormatter.formatRelativeTime(news.published_time)
            GlideApp.with(context).load(NewsDataKt.mainImage(news) ?: news.thumbnail)
                .into(findViewById<ImageView>(R.id.iv_news_bg))
            setOnClickListener { onClick(news) }
        }
    }
}
