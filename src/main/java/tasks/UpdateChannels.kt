package tasks

import channels.MethodChannel
import channels.Result
import kotlin.coroutines.resume
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.json.Json

/** Posts updates to Dart on the background channel; [post] waits for Dart's answer */
class UpdateChannels private constructor() {
    /** Posts [update] with the task's JSON and its arguments; runs its onFail unless Dart takes it */
    suspend fun post(update: PendingUpdate) {
        val channel = backgroundChannel
        val taskJson = Json.encodeToString(DownloadTask.serializer(), update.task)
        // With no channel the && skips the call and the update counts as not posted.
        val posted = channel != null && suspendCancellableCoroutine { continuation ->
            channel.invokeMethod(update.method, arrayListOf(taskJson, update.arg), object : Result {
                override fun success(result: Any?) = continuation.resume(true)

                // An error or notImplemented answer is treated like a missing channel: onFail
                // runs.
                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) =
                    continuation.resume(false)

                override fun notImplemented() = continuation.resume(false)
            })
        }
        if (!posted) {
            update.onFail()
        }
    }

    companion object {
        /** Set by the plugin registrant */
        @JvmField
        var backgroundChannel: MethodChannel? = null

        @JvmField
        val updates = UpdateChannels()

        /** Removed task ids, read by the plugin's other side */
        @JvmField
        val taskRemovals = Channel<String>(Channel.UNLIMITED)

        /**
         * 0 until a task removal is recorded.
         */
        @JvmField
        var lastTaskRemovalTime = 0L
    }
}

/** Tasks to enqueue again, read by the plugin's other side */
object ReEnqueueQueue {
    @JvmField
    val requests = Channel<EnqueueRequest?>(Channel.UNLIMITED)
}
