/*
 * Posts a system notification for one delivered push, given as its data map. `showNotification`
 * stops at once without notification permission. It then takes the tap intent from the registered
 * provider, or else the app's launcher intent. It wraps that intent in an immutable
 * `PendingIntent` whose request code is the notification id, makes sure the channel exists on API
 * 26 and up, and posts. The provider is process-wide state. It is read on every call, so a
 * provider set later applies to the next push, and setting null goes back to the launcher intent.
 */
package com.seldedex.ma2.notification

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.seldedex.ma2.R

/**
 * Turns a delivered push into a system notification. Tapping it starts the intent the app's
 * [NotificationIntentProvider] gives (the launcher activity when there is none).
 */
object NautilusNotificationHandler {

    /** Keys of a push's data. */
    const val KEY_PUSH_ID = "push_id"
    const val KEY_PUSH_ID_TYPE = "push_id_type"
    const val KEY_TITLE = "title"
    const val KEY_BODY = "body"
    const val KEY_COMMAND = "command"

    /**
     * Used both to create the channel and by the builder; on API 26 and up a notification posted
     * to a channel id that was never created is not shown, so both must stay the same id.
     */
    private const val CHANNEL_ID = "nautilus_notification"

    interface NotificationIntentProvider {
        fun provideIntent(command: String, pushId: String?, pushIdType: String?, pushTitle: String?): Intent
    }

    /**
     * Null until the app sets it; `showNotification` then falls back to the launcher intent.
     */
    private var intentProvider: NotificationIntentProvider? = null

    @JvmStatic
    fun setNotificationIntentProvider(provider: NotificationIntentProvider?) {
        intentProvider = provider
    }

    /**
     * On API 33 and up this checks the runtime `POST_NOTIFICATIONS` grant; below that there is no
     * such permission, so it only checks whether the user turned notifications off for the app.
     */
    @JvmStatic
    fun hasNotificationPermission(context: Context): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }

    /** Nothing is posted without notification permission (the system would drop it). */
    internal fun showNotification(context: Context, data: Map<String, String>) {
        if (!hasNotificationPermission(context)) return
        val pushId = data[KEY_PUSH_ID]
        val title = data[KEY_TITLE].orEmpty()
        // A missing command is passed as "" and a missing title as "". If there is no provider and
        // the package has no launcher intent, the elvis returns and nothing is posted.
        val intent = intentProvider?.provideIntent(data[KEY_COMMAND].orEmpty(), pushId, data[KEY_PUSH_ID_TYPE], title)
            ?: context.packageManager.getLaunchIntentForPackage(context.packageName) ?: return
        // A numeric push id is the id, e.g. "123" gives 123. A missing or non-numeric one, e.g.
        // "abc", uses the map's hash, so the same data always gives the same id. Reusing the id as
        // the request code keeps one `PendingIntent` per push, and `FLAG_UPDATE_CURRENT` replaces
        // the extras of an earlier one with the same id.
        val notificationId = pushId?.toIntOrNull() ?: data.hashCode()
        val pendingIntent = PendingIntent.getActivity(
            context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val manager = context.getSystemService(NotificationManager::class.java)
        // Runs on every post; creating a channel whose id already exists does not add a second
        // channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.nautilus_notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.nautilus_notification_icon)
            .setContentTitle(title)
            .setContentText(data[KEY_BODY])
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Posting again with an id already shown replaces that notification instead of adding one.
        manager.notify(notificationId, notification)
    }
}
