package com.tormevia.nmg.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.common.listener.HotTopicBubbleListener
import com.bumptech.glide.Glide as GlideApp
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.Bubble

/**
 * The hot-topic bubbles: name and optional icon; a tap goes to the listener.
 */
class BubbleAdapter(private val hotTopicBubbleListener: HotTopicBubbleListener) :
    RecyclerView.Adapter<BubbleAdapter.ViewHolder>() {
    @JvmField
    val items: MutableList<Bubble> = mutableListOf()

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_bubble, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val bubble = items[position]
        holder.name.text = bubble.name
        holder.icon.visibility = if (bubble.icon == null) View.GONE else View.VISIBLE
        if (bubble.icon != null) GlideApp.with(holder.icon).load(bubble.icon).into(holder.icon)
        holder.itemView.setOnClickListener { hotTopicBubbleListener.onBubbleClick(bubble) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_bubble_icon)
        val name: TextView = view.findViewById(R.id.tv_bubble_name)
    }
}
