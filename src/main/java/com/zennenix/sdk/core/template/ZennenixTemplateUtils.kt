/*
 * Posts a notification's title and message as a standard Android notification that clears when
 * tapped, with the app's own icon as the small icon. On Android O and later it first makes sure
 * its channel exists.
 */
package com.zennenix.sdk.core.template

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.NotificationCompat
import com.zennenix.sdk.core.R
import com.zennenix.sdk.core.service.models.Notification
import javax.inject.Inject

/** Shows a notification that has no template as an ordinary Android notification. */
class ZennenixTemplateUtils @Inject constructor() {

    /**
     * Pairs each component type string, "image" or "web", with a constant.
     */
    enum class ComponentType(val type: String) {
        IMAGE("image"),
        WEB("web")
    }

    /** The large icon and the tap's intent are left out where they are null. */
    fun showNotification(context: Context, notification: Notification, largeIcon: Bitmap?, contentIntent: PendingIntent?) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; creating an existing channel id again does not
        // duplicate it, so this runs on every show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.zennenix_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Below O the builder ignores the channel id.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.applicationInfo.icon)
                .setContentTitle(notification.title)
                .setContentText(notification.message)
                .setLargeIcon(largeIcon)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
        // Every call uses the same id, so a new notification replaces the previous one instead of
        // adding another.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    companion object {
        private const val CHANNEL_ID = "zennenix"
        private const val NOTIFICATION_ID = 1
    }
}
