package com.tormevia.nmg.data.dto

/**
 * A notification as it is stored on the device.
 */
data class NotificationDTO(
    val notificationId: String?,
    val title: String?,
    val body: String?,
    val postId: String?,
    val itemType: String?,
    val page: String?,
    val params: String?,
    val createDate: Long?,
    val image: String?,
    val unRead: Boolean
)
