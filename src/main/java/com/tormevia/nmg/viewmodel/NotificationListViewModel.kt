package com.tormevia.nmg.viewmodel

import androidx.lifecycle.MutableLiveData
import com.tormevia.nmg.model.Notification
import com.tormevia.nmg.net.RepositoryImp
import java.util.Calendar

class NotificationListViewModel : BaseViewModel() {

    private val repository = RepositoryImp()
    val notificationList = MutableLiveData<List<Notification>>()
    val isNotificationEmpty = MutableLiveData<Boolean>()

    /**
     * Loads the notifications sent up to the given time, newest first as the API orders them.
     */
    fun fetchNotification(calendar: Calendar) = launchUI {
        val notifications = repository.getNotifications(calendar.timeInMillis).map { Notification.fromDTO(it) }
        notificationList.value = notifications
        isNotificationEmpty.value = notifications.isEmpty()
    }

    /**
     * Marks the notification read at once, so its row can be rebound, and tells the API.
     */
    fun setUnreadState(notification: Notification) {
        notification.unRead = false
        notification.id?.let { id -> launchUI { repository.readNotification(id) } }
    }
}
