/*
 * Holds the history rows plus an optional caller-supplied footer view at the end. The footer
 * counts as a row only while it is set, and it is added or removed at position items.size. View
 * types come from each HistoryWrapper.type, with FOOTER used for the extra last position.
 */
package com.tormevia.nmg.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.subscrpition.HistoryWrapper

/**
 * Rows of the subscription history: the header (type 0: a subscription is valid now, 1: none is), then
 * one row per purchase (type 2), then the loading footer while more pages may come.
 */
class SubscriptionHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var items: List<HistoryWrapper> = emptyList()
    private var footer: View? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setData(list: List<HistoryWrapper>) {
        /**
         * The list is stored as given and redrawn in full.
         */
        items = list
        notifyDataSetChanged()
    }

    fun hasFooter() = footer != null

    fun addFooterView(view: View) {
        footer = view
        // The footer sits after the last item, so it is inserted at index items.size: with 4 items
        // it becomes position 4.
        notifyItemInserted(items.size)
    }

    fun removeFooterView(view: View) {
        // Only the footer currently set can be removed; a call with any other view does nothing.
        if (footer !== view) return
        footer = null
        notifyItemRemoved(items.size)
    }

    override fun getItemCount() = items.size + if (footer != null) 1 else 0

    override fun getItemViewType(position: Int) = if (position < items.size) items[position].type else FOOTER

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == FOOTER) {
            // The single footer view becomes the holder's view, so it is first detached from any
            // parent it still has, because a view can have only one parent.
            val view = footer!!
            (view.parent as? ViewGroup)?.removeView(view)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return Holder(view)
        }
        val layout = if (viewType == 2) R.layout.item_subscription_history else R.layout.item_subscription_history_header
        return Holder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer position has nothing to bind.
        if (position >= items.size) return
        val item = items[position]
        val view = holder.itemView
        if (item.type == 2) {
            view.findViewById<TextView>(R.id.name).text = item.product.title
            view.findViewById<TextView>(R.id.date).text = item.history.purchaseDataStr
            view.findViewById<TextView>(R.id.expires).text = item.history.expiredDataStr
            view.findViewById<TextView>(R.id.trial).visibility = if (item.history.isTrial) View.VISIBLE else View.GONE
        } else {
            view.findViewById<TextView>(R.id.state).setText(
                if (item.type == 0) R.string.subscription_valid else R.string.subscription_none)
        }
    }

    companion object {
        /**
         * Kept apart from the item types 0, 1 and 2 that getItemViewType also returns.
         */
        const val FOOTER = 100
    }
}
