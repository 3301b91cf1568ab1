package tasks

import android.content.Context
import java.io.Serializable as JavaSerializable
import kotlinx.serialization.Serializable

/**
 * Fields are stored by name in the local maps, so renaming one changes the stored JSON that
 * readers look for.
 */
@Serializable
data class TaskStatusUpdate(
    val task: DownloadTask,
    val status: TaskStatus,
    val exception: TaskException?,
    val responseBody: String?,
    val responseStatusCode: Int?,
    val responseHeaders: Map<String, String>?,
    val mimeType: String?,
    val charSet: String?
)

@Serializable
data class TaskProgressUpdate(val task: DownloadTask, val progress: Double, val expectedFileSize: Long)

@Serializable
data class ResumeData(val task: DownloadTask, val data: String, val requiredStartByte: Long, val eTag: String?)

/** An update for Dart; [onFail] runs when it can not be posted */
class PendingUpdate(
    val task: DownloadTask,
    val method: String,
    val arg: JavaSerializable,
    val onFail: suspend () -> Unit
)

/** A task to enqueue again, with its stored config and resume data */
class EnqueueRequest(
    val context: Context,
    val task: DownloadTask,
    val config: String?,
    val resumeData: ResumeData?
)
