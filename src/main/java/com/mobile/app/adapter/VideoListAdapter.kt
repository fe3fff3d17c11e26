/*
 * A generic RecyclerView adapter whose rows are made by createView and filled by bindView. It
 * keeps its own item list, which setItems replaces wholesale and addItems appends to. Each bind
 * looks up the item at the holder's position.
 */
package com.mobile.app.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Description: 列表适配器: each row is the view createView makes, filled with its item by bindView.
 */
class VideoListAdapter<T>(
    private val createView: (ViewGroup) -> View,
    private val bindView: (View, T) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<T>()

    /**
     * Returns the backing list itself, so what callers see changes with later setItems or addItems
     * calls.
     */
    fun getItems(): List<T> = items

    fun setItems(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addItems(list: List<T>) {
        // Taken before appending so the announced range starts at the old end: with 10 items and 5
        // added, rows 10 to 14 are reported inserted.
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(createView(parent)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindView(holder.itemView, items[position])
    }
}
