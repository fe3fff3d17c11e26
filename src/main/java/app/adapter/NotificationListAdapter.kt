/*
 * Serves currentList plus one footer position after it, and tells the two apart by position alone.
 * onCreateViewHolder inflates the matching layout into a bare holder, and onBindViewHolder fills
 * either the footer or a notification row. Submitted lists are compared through DIFF, which is
 * keyed by notification id.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationManagerCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.model.Notification

/**
 * The notification centre's rows, plus a last row that asks to turn notifications on while they are off
 * (its button calls onEmptyAction).
 */
class NotificationListAdapter(
    private val onItemClick: (Notification, Int) -> Unit,
    private val onEmptyAction: () -> Unit
) : ListAdapter<Notification, RecyclerView.ViewHolder>(DIFF) {

    /**
     * The count is always one more than the list, so the footer exists even with no notifications:
     * 3 items give 4 positions.
     */
    override fun getItemCount(): Int = currentList.size + 1

    /**
     * With 3 items, position 3 is the footer; with none, position 0 is.
     */
    override fun getItemViewType(position: Int): Int = if (position == currentList.size) TYPE_FOOTER else TYPE_ITEM

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == TYPE_FOOTER) R.layout.item_notification_footer else R.layout.item_notification
        val view = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        if (getItemViewType(position) == TYPE_FOOTER) {
            // The system setting is read only while binding; when notifications are allowed, the
            // footer row is hidden.
            view.isVisible = !NotificationManagerCompat.from(view.context).areNotificationsEnabled()
            view.findViewById<View>(R.id.btnFooterPushSetting).setOnClickListener { onEmptyAction() }
            return
        }
        val item = getItem(position)
        // isInvisible keeps the unread dot's space, so read and unread rows stay aligned.
        view.findViewById<View>(R.id.viewUnread).isInvisible = !item.unRead
        view.findViewById<TextView>(R.id.txtTitle).text = item.title
        view.findViewById<TextView>(R.id.txtBody).text = item.body
        view.findViewById<TextView>(R.id.txtDate).text = "${item.displayDate} ${item.displayTime}"
        val image = view.findViewById<ImageView>(R.id.imvNotification)
        image.isVisible = !item.image.isNullOrEmpty()
        if (image.isVisible) Glide.with(image).load(item.image).into(image)
        // The position is read at click time, so a row that moved since binding reports its
        // current item.
        view.setOnClickListener { onItemClick(getItem(holder.adapterPosition), holder.adapterPosition) }
    }

    companion object {
        private const val TYPE_ITEM = 0
        private const val TYPE_FOOTER = 1

        private val DIFF = object : DiffUtil.ItemCallback<Notification>() {
            // The same id means the same row even when its fields changed; equality then decides
            // whether the row is rebound.
            override fun areItemsTheSame(oldItem: Notification, newItem: Notification) = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Notification, newItem: Notification) = oldItem == newItem
        }
    }
}
