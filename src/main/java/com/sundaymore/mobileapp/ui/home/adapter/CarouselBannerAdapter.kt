package com.sundaymore.mobileapp.ui.home.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide as GlideApp
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.activity.WebViewActivity
import com.tormevia.nmg.model.CarouselData

/**
 * The carousel's banners, one a page; tapping a banner opens its target_url.
 */
class CarouselBannerAdapter : RecyclerView.Adapter<CarouselBannerAdapter.ViewHolder>() {
    private val items = mutableListOf<Any>()

    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_carousel_banner, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val banner = items[position] as? CarouselData ?: return
        holder.headline.text = banner.headline
        GlideApp.with(holder.image).load(banner.mediaResource).into(holder.image)
        holder.itemView.setOnClickListener { WebViewActivity.start(it.context, banner.targetUrl) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_carousel)
        val headline: TextView = view.findViewById(R.id.tv_carousel_headline)
    }
}
