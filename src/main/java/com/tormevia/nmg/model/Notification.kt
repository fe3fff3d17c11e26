/*
 * Turns a NotificationDTO into an app-side notification by copying each field one to one, and
 * formats the creation timestamp for display. createDate defaults to 0 rather than null, so both
 * display getters return text unless null is passed explicitly.
 */
package com.tormevia.nmg.model

import android.text.format.DateUtils
import com.tormevia.nmg.data.dto.NotificationDTO
import com.tormevia.nmg.util.clearTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

data class Notification(
    val id: String?,
    var title: String? = null,
    var body: String? = null,
    var postId: String? = null,
    var itemType: String? = null,
    var page: String? = null,
    var params: String? = null,
    var createDate: Long? = 0,
    var image: String?  = null,
    var unRead: Boolean =  true
) {

    val displayDate: String?
        get() = createDate?.let { date ->
            val dateText = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(date))
            // The current time with clearTime applied; a createDate before it counts as an earlier
            // day.
            val now = Calendar.getInstance().apply { clearTime() }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = date
            // An earlier createDate shows only "dd/MM/yyyy"; otherwise the day-based relative span
            // from getRelativeTimeSpanString is put in front of that date.
            if (now.after(calendar)) {
                dateText
            } else "${DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_NUMERIC_DATE)} $dateText"
        }

    /**
     * Null only when createDate is null; otherwise the 24-hour time in the default locale.
     */
    val displayTime: String?
        get() = createDate?.let { date ->
            SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(date))
        }

    companion object {
        fun fromDTO(dto: NotificationDTO) =  Notification(
            id = dto.notificationId,
            title = dto.title,
            body = dto.body,
            postId = dto.postId,
            itemType = dto.itemType,
            page = dto.page,
            params = dto.params,
            createDate = dto.createDate,
            image = dto.image,
            unRead = dto.unRead
        )

    }
}
