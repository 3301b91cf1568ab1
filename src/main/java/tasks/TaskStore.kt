/*
 * Holds the downloader's process-wide state in concurrent collections, and stores status, progress
 * and resume updates as JSON under the task's id in one of three preference maps. Each store
 * method encodes with the type's generated serializer and hands the string to
 * BackgroundDownloaderUtils.storeInPrefsMap, which StatusUpdateTest expects to keep other ids
 * already in the same map.
 */
package tasks

import android.content.SharedPreferences
import app.downloader.BackgroundDownloaderUtils
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlinx.serialization.json.Json
import storage.PrefsMaps

/** What the downloader keeps in memory, and the local store of updates that Dart did not take */
object TaskStore {
    @JvmField
    val prefsLock = ReentrantReadWriteLock()

    @JvmField
    val localResumeData = ConcurrentHashMap<String, ResumeData>()

    @JvmField
    val tasksToReEnqueue: MutableSet<DownloadTask> = ConcurrentHashMap.newKeySet()

    @JvmField
    val taskConfigStrings = ConcurrentHashMap<String, String>()

    @JvmField
    val canceledTaskIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Unlike the other collections this is a plain HashMap held in a var, so a whole new map can
     * be assigned.
     */
    @JvmField
    var cancelUpdateSentForTaskId: MutableMap<String, Long> = HashMap()

    fun storeStatusUpdateLocally(task: DownloadTask, statusUpdate: TaskStatusUpdate, preferences: SharedPreferences) {
        val json = Json.encodeToString(TaskStatusUpdate.serializer(), statusUpdate)
        BackgroundDownloaderUtils.storeInPrefsMap(PrefsMaps.statusUpdateMapKey, task.taskId, json, preferences)
    }

    fun storeProgressUpdateLocally(
        task: DownloadTask, progress: Double, expectedFileSize: Long, preferences: SharedPreferences
    ) {
        // Progress is wrapped together with its task and expected size, so the stored JSON stands
        // on its own.
        val json = Json.encodeToString(TaskProgressUpdate.serializer(), TaskProgressUpdate(task, progress, expectedFileSize))
        BackgroundDownloaderUtils.storeInPrefsMap(PrefsMaps.progressUpdateMapKey, task.taskId, json, preferences)
    }

    fun storeResumeDataLocally(resumeData: ResumeData, preferences: SharedPreferences) {
        val json = Json.encodeToString(ResumeData.serializer(), resumeData)
        BackgroundDownloaderUtils.storeInPrefsMap(PrefsMaps.resumeDataMapKey, resumeData.task.taskId, json, preferences)
    }
}
