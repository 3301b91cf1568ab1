/*
 * Serializable task records kept as JSON in preferences; the defaults let decoding accept JSON
 * without updates, retries or notification settings.
 */
package tasks

import kotlinx.serialization.Serializable

@Serializable
data class DownloadTask(
    val taskId: String,
    val updates: UpdateType = UpdateType.status,
    val retriesRemaining: Int = 0,
    val notificationConfig: NotificationConfig? = null
)

@Serializable
data class NotificationConfig(val finalNotification: TaskNotification? = null)

@Serializable
data class TaskNotification(val title: String, val body: String)
