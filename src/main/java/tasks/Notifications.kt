/*
 * Posts one notification, titled and worded from the task's final notification, when a status
 * update's task has one, and does nothing otherwise; the companion's service field is the one
 * shared instance.
 */
package tasks

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

/** Posts a task's final notification */
class Notifications private constructor() {
    fun update(context: Context, statusUpdate: TaskStatusUpdate) {
        // Returns early when either the config or its final notification is null, so plain tasks
        // post nothing.
        val finalNotification = statusUpdate.task.notificationConfig?.finalNotification ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(channelId, "Downloads", NotificationManager.IMPORTANCE_DEFAULT)
        )
        val notification = Notification.Builder(context, channelId)
            .setSmallIcon(android.R.drawable.stat_sys_download_done)
            .setContentTitle(finalNotification.title)
            .setContentText(finalNotification.body)
            .build()
        // The id is the taskId's hashCode, so a later post for the same task replaces the earlier
        // one.
        manager.notify(statusUpdate.task.taskId.hashCode(), notification)
    }

    companion object {
        private const val channelId = "downloads"

        @JvmField
        val service = Notifications()
    }
}
