package storage

import android.content.SharedPreferences
import kotlinx.serialization.json.Json
import tasks.DownloadTask

/** Reads the JSON maps that the downloader keeps in its shared preferences */
object PrefsMaps {
    const val keyPrefix = "com.bbflight.background_downloader."
    const val taskMapKey = keyPrefix + "taskMap.v2"
    const val statusUpdateMapKey = keyPrefix + "statusUpdateMap"
    const val progressUpdateMapKey = keyPrefix + "progressUpdateMap"
    const val resumeDataMapKey = keyPrefix + "resumeDataMap"

    /** The stored tasks by taskId */
    @JvmStatic
    fun readTaskMap(prefs: SharedPreferences): MutableMap<String, DownloadTask> {
        // A missing key reads as an empty JSON object, so the first read gives an empty map.
        val jsonString = prefs.getString(taskMapKey, "{}") as String
        // The map is decoded afresh on each call; changing it does not change the stored JSON.
        return Json.decodeFromString(jsonString)
    }
}
