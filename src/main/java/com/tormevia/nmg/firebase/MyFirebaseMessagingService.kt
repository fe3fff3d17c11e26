/*
 * Turns incoming push messages into system notifications that open NotificationActivity, and
 * reports new push tokens. In onMessageReceived, title and body are read first from the
 * notification payload and then overridden by "title" and "body" entries in the data map. Every
 * data entry also becomes an intent extra. The intent is wrapped with its parent back stack and
 * posted on a high-importance channel. onNewToken blocks the service thread until the repository
 * call returns.
 */
package com.tormevia.nmg.firebase

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.TaskStackBuilder
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.sundaymore.mobileapp.R
import com.tormevia.nmg.NmgApplication
import com.tormevia.nmg.activity.NotificationActivity
import com.tormevia.nmg.net.RepositoryImp
import com.tormevia.nmg.net.RetrofitClient
import kotlinx.coroutines.runBlocking

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val channelId = "nmg_channel_01"
    private val channelName = "nmg"
    private val repository = RepositoryImp()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Push switched off in the settings page: show nothing.
        if (!NmgApplication.instance.preferences.hasSelecteInterestFlag) {
            return
        }
        // Both start empty, but the notification payload can set either to null when it has no
        // title or body.
        var title: String? = ""
        var body: String? = ""
        remoteMessage.notification?.let {
            title = it.title
            body = it.body
        }
        // Data entries win: a notification title "A" with a data title "B" shows "B". The result
        // is null for an empty map, so the extras loop below is skipped.
        val data = if (remoteMessage.data.isNotEmpty()) {
            val data = remoteMessage.data
            if (data.containsKey("title")) {
                title = data["title"]
            }
            if (data.containsKey("body")) {
                body = data["body"]
            }
            data
        } else{
            null
        }

        val intent= Intent(this, NotificationActivity::class.java).apply {
            putExtra("title", title)
            putExtra("body", body)
            // The "title" and "body" keys are copied here as well, which rewrites those extras
            // with the same values set above.
            data?.keys?.forEach {
                putExtra(it,data[it])
            }
        }

        // Ids fall between 0 and 9998, so a new message rarely replaces an earlier notification.
        // The id is also the request code, so each notification keeps its own PendingIntent and extras.
        val random = Math.random()
        // For example, a random value of 0.12345 gives 0.12345 * 9999 = 1234.39, which truncates
        // to 1234.
        val notificationId = (random * 9999).toInt()
        val pendingIntent = TaskStackBuilder.create(this)
            .addNextIntentWithParentStack(intent)
            .getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val builder = NotificationCompat.Builder(this, channelId)
            .setContentIntent(pendingIntent)
            .setContentTitle(title)
            .setContentText(body)
            .setSmallIcon(R.drawable.notification_icon)
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setColor(ContextCompat.getColor(baseContext, R.color.colorPrimary))
            .setAutoCancel(true)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating one again on every message is allowed, because
        // recreating an existing channel does not reset its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                channelId,
                channelName,
                NotificationManager.IMPORTANCE_HIGH
            )
            notificationManager.createNotificationChannel(notificationChannel)
        }
        // A repeated id replaces the notification already shown under that id.
        notificationManager.notify(notificationId, builder.build())
    }

    override fun onNewToken(token: String) {
        Log.d("MyFirebaseMessaging", "new token received")
        // relate the new push token with this device's token
        runBlocking {
            val result = repository.relatedPushToken(RetrofitClient.token, token)
            Log.d("MyFirebaseMessaging", "relate result is ${result.status}")
        }
    }

}
