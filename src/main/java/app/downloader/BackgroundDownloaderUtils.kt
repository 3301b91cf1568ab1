/*
 * Connects background download tasks to their listeners and finds native libraries in the
 * installed APKs. Status, progress and resume data updates are wrapped as pending updates and
 * posted on a shared update channel. Each post carries a fallback that stores the update in
 * preferences through TaskStore if the post does not succeed. processStatusUpdate is the central
 * path: it first diverts tasks waiting to be re-enqueued, then posts a final progress update and a
 * status update, and for final states removes the task from the stored task map and may update a
 * notification. Preference edits share TaskStore.prefsLock, and the other helpers scan base and
 * split APKs, check package signatures and open URLs.
 */
package app.downloader

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.util.Log
import android.view.View
import com.google.firebase.components.ComponentRegistrar
import java.io.Closeable
import java.io.File
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Executors
import java.util.regex.Pattern
import java.util.zip.ZipFile
import kotlin.concurrent.write
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import storage.PrefsMaps
import tasks.DownloadTask
import tasks.EnqueueRequest
import tasks.ExceptionType
import tasks.Notifications
import tasks.PendingUpdate
import tasks.ReEnqueueQueue
import tasks.ResumeData
import tasks.TaskException
import tasks.TaskStatus
import tasks.TaskStatusUpdate
import tasks.TaskStore
import tasks.UpdateChannels
import tasks.UpdateType

/**
 * Also implements four callback interfaces, and most of those overrides ignore their arguments and
 * return null, false or nothing.
 */
class BackgroundDownloaderUtils() : J1.b_2, s2.a_2, q.x_2, y0.c_2 {

    /**
     * The view is ignored, so this builds the same instance as the no-argument constructor.
     */
    constructor(view: View) : this()

    companion object {
        // Null until something outside this class assigns it.
        @JvmField
        var sharedInstance: BackgroundDownloaderUtils? = null

        @JvmField
        val DEFAULT = BackgroundDownloaderUtils()

        /**
         * Puts [key] -> [value] into the JSON string map stored under [prefsKey]
         * in [preferences]
         */
        @JvmStatic
        fun storeInPrefsMap(prefsKey: String, key: String, value: String, preferences: SharedPreferences) {
            // The write lock covers the whole read, change and write, so two callers adding
            // different keys cannot both read the old JSON and drop each other's entry; an
            // existing key is overwritten.
            TaskStore.prefsLock.write {
                // A missing entry starts as an empty JSON object.
                val jsonString = preferences.getString(prefsKey, "{}") as String
                val map: MutableMap<String, String> = Json.decodeFromString(jsonString)
                map[key] = value
                val editor = preferences.edit()
                editor.putString(prefsKey, Json.encodeToString(map))
                // apply updates the in-memory preferences at once and writes to disk
                // asynchronously.
                editor.apply()
            }
        }

        // A null argument does nothing and an IOException from close is swallowed; any other
        // exception still propagates.
        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                }
            }
        }

        /**
         * Looks for the library [libraryName] for one of the [abis] in the APKs
         * of the app, returning the APK and its entry, or null
         */
        @JvmStatic
        fun findApkWithLibrary(
            context: Context, abis: Array<String>, libraryName: String, logger: h1.i_2
        ): h1.e_2? {
            // APKs are tried in getSourceDirs order with the base APK first, so a library in the
            // base APK wins over one in a split.
            for (apkPath in getSourceDirs(context)) {
                var file: ZipFile? = null
                // up to five attempts to open the APK
                var attempt = 0
                while (attempt++ < 5) {
                    try {
                        file = ZipFile(File(apkPath), ZipFile.OPEN_READ)
                        break
                    } catch (e: IOException) {
                    }
                }
                // An APK that could not be opened after all attempts is skipped without any error.
                if (file != null) {
                    var pass = 0
                    while (pass++ < 5) {
                        // ABIs are tried in array order, so the caller's order sets the
                        // preference: with abis arm64-v8a then armeabi-v7a and library libx.so,
                        // lib/arm64-v8a/libx.so is looked up first.
                        for (abi in abis) {
                            val separatorChar = File.separatorChar
                            val entryPath = "lib" + separatorChar + abi + separatorChar + libraryName
                            logger.i("Looking for %s in APK %s...", entryPath, apkPath)
                            val entry = file.getEntry(entryPath)
                            if (entry != null) {
                                // On a match the ZipFile is left open and handed over inside the
                                // result, so the caller takes over closing it.
                                val result = h1.e_2(23, false)
                                result.m = file
                                result.n = entry
                                return result
                            }
                        }
                    }
                    // This is reached only when no ABI matched, so this APK is closed before the
                    // next one is tried.
                    try {
                        file.close()
                    } catch (e: IOException) {
                    }
                }
            }
            return null
        }

        /**
         * Returns the ABIs for which the APKs of the app contain [libraryName]
         */
        @JvmStatic
        fun getSupportedAbis(context: Context, libraryName: String): Array<String> {
            val separatorChar = File.separatorChar
            // Group 1 captures the directory between lib and the library name, so with libraryName
            // libfoo.so the entry lib/x86_64/libfoo.so yields x86_64.
            val pattern = Pattern.compile(
                "lib" + separatorChar + "([^\\" + separatorChar + "]*)" + separatorChar + libraryName
            )
            // A set merges ABIs found in several APKs into one entry each.
            val abis = HashSet<String>()
            for (apkPath in getSourceDirs(context)) {
                val file = try {
                    ZipFile(File(apkPath), ZipFile.OPEN_READ)
                } catch (e: IOException) {
                    // An APK that cannot be opened is skipped rather than failing the whole scan.
                    continue
                }
                val entries = file.entries()
                while (entries.hasMoreElements()) {
                    // matches needs the whole entry name to fit and the group excludes separators,
                    // so lib/a/b/libfoo.so or other library names are ignored.
                    val matcher = pattern.matcher(entries.nextElement().name)
                    if (matcher.matches()) {
                        abis.add(matcher.group(1))
                    }
                }
                file.close()
            }
            return abis.toTypedArray()
        }

        /**
         * Opens [uri] in a view activity, unless [options] say otherwise
         */
        @JvmStatic
        fun openUrl(context: o0.z_2, uri: Uri, options: B1.a_2?): Boolean {
            // Without options the view intent is started directly.
            val viewIntent = Intent("android.intent.action.VIEW")
            var intent: Intent? = viewIntent
            if (options != null) {
                val browserOptions = options.k
                // With options the intent is started only when l is exactly true, and null counts
                // as false. Headers, if present, are added as the browser headers extra.
                if (browserOptions.l == true) {
                    val headers = browserOptions.o
                    if (headers != null) {
                        viewIntent.putExtra("com.android.browser.headers", F5.h_2.m(headers))
                    }
                } else {
                    intent = null
                }
            }
            if (intent == null) {
                return false
            }
            intent.data = uri
            // Returns true once startActivity has been called, and an exception thrown by
            // startActivity propagates to the caller.
            context.startActivity(intent)
            return true
        }

        /**
         * Posts [arg] for [method] of [task] on the update channel; [onFail] is
         * run if the post does not succeed
         */
        @JvmStatic
        suspend fun postOnBackgroundChannel(
            method: String, task: DownloadTask, arg: Serializable,
            onFail: suspend () -> Unit
        ) {
            // onFail is stored inside the PendingUpdate and is not called here, so this call does
            // not run the fallback by itself.
            UpdateChannels.updates.post(PendingUpdate(task, method, arg, onFail))
        }

        @JvmStatic
        suspend fun processProgressUpdate(
            task: DownloadTask, progress: Double, preferences: SharedPreferences,
            expectedFileSize: Long, networkSpeed: Double, timeRemaining: Long
        ) {
            // A task whose updates setting is neither progress nor statusAndProgress gets neither
            // the post nor the local fallback.
            if (task.updates != UpdateType.progress && task.updates != UpdateType.statusAndProgress) {
                return
            }
            postOnBackgroundChannel(
                "progressUpdate", task, arrayListOf<Any?>(
                    progress, expectedFileSize, networkSpeed, timeRemaining
                )
            ) {
                // If the post fails, the progress and expected size are saved in preferences
                // instead.
                TaskStore.storeProgressUpdateLocally(task, progress, expectedFileSize, preferences)
            }
        }

        /**
         * Stores [ResumeData] in memory and posts it
         */
        @JvmStatic
        suspend fun processResumeData(resumeData: ResumeData, preferences: SharedPreferences) {
            // The resume data is kept in memory before posting so processStatusUpdate can attach
            // it to a re-enqueue request for the same taskId; a later call for that task replaces
            // it.
            TaskStore.localResumeData[resumeData.task.taskId] = resumeData
            postOnBackgroundChannel(
                "resumeData", resumeData.task, arrayListOf<Any?>(
                    resumeData.data, resumeData.requiredStartByte, resumeData.eTag
                )
            ) {
                TaskStore.storeResumeDataLocally(resumeData, preferences)
            }
        }

        @JvmStatic
        fun getSourceDirs(context: Context): Array<String> {
            val applicationInfo = context.applicationInfo
            val splitSourceDirs = applicationInfo.splitSourceDirs
            if (splitSourceDirs != null && splitSourceDirs.size != 0) {
                return arrayOf(applicationInfo.sourceDir, *splitSourceDirs)
            }
            return arrayOf(applicationInfo.sourceDir)
        }

        /**
         * Returns the one of [certs] that matches the single signature of [info]
         */
        @JvmStatic
        fun findMatchingCert(info: PackageInfo, vararg certs: CertData): CertData? {
            // A null signatures array gives null.
            val signatures = info.signatures
            if (signatures != null) {
                // Anything other than exactly one signature returns null.
                if (signatures.size != 1) {
                    Log.w("GoogleSignatureVerifier", "Package has more than one signature.")
                    return null
                }
                val cert = ByteArrayCertData(signatures[0].toByteArray())
                // The caller's own instance is returned, not the newly built cert, and the first
                // match in argument order wins.
                for (i in certs.indices) {
                    if (certs[i] == cert) {
                        return certs[i]
                    }
                }
            }
            return null
        }

        @JvmStatic
        fun isGoogleSigned(info: PackageInfo?): Boolean {
            if (info == null) {
                return false
            }
            // non-system Play Store or Play Services packages only match the first certificate
            val matchAll =
                if ("com.android.vending" == info.packageName || "com.google.android.gms" == info.packageName) {
                    val applicationInfo = info.applicationInfo
                    // Either system flag is enough, so a preinstalled Play Store that was later
                    // updated is still checked against all certificates.
                    applicationInfo != null && (applicationInfo.flags and (ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0
                } else {
                    true
                }
            // A package without signatures is never reported as signed.
            return info.signatures != null && (if (matchAll) findMatchingCert(
                info, *GoogleCertificates.trustedCerts
            ) else findMatchingCert(info, GoogleCertificates.trustedCerts[0])) != null
        }
    }

    /**
     * This interface callback does nothing here.
     */
    override fun a(menu: q.l_2?, allMenusAreClosing: Boolean) {}

    override fun b(code: Int, value: Serializable?) {}

    override fun c(container: s2.h_2?): Any? {
        return null
    }

    override fun e(menu: q.l_2?): Boolean {
        return false
    }

    override fun g() {}

    /**
     * Each call creates a new single-thread executor rather than reusing one.
     */
    override fun get(): Any {
        return H1.q_2(Executors.newSingleThreadExecutor(), 0)
    }

    fun onPurchaseUpdatedError(error: o4.b_2?) {
        Log.e("IN_APP_PURCHASE", "onPurchaseUpdated handler error: $error")
    }

    /**
     * Always false for any input, including null.
     */
    fun isMatch(sequence: CharSequence?): Boolean {
        return false
    }

    /**
     * Returns the components of [registrar], each named one with a wrapped factory
     */
    fun processRegistrar(registrar: ComponentRegistrar): List<a3.a_2> {
        // Components keep their order. Unnamed ones pass through unchanged, and named ones are
        // rebuilt with every field copied except the factory, which is built from the name and the
        // original component.
        val list = ArrayList<a3.a_2>()
        for (registered in registrar.components) {
            var component = registered
            val name = component.a
            if (name != null) {
                val factory = N1.j_2(name, component, 21)
                component = a3.a_2(name, component.b, component.c, component.d, component.e, factory, component.g)
            }
            list.add(component)
        }
        return list
    }

    /**
     * Converts the [status] to [TaskStatusUpdate] and posts it,
     * and does associated cleanup
     */
    suspend fun processStatusUpdate(
        task: DownloadTask,
        status: TaskStatus,
        preferences: SharedPreferences,
        taskException: TaskException? = null,
        responseBody: String? = null,
        responseHeaders: Map<String, String>? = null,
        responseStatusCode: Int? = null,
        mimeType: String? = null,
        charSet: String? = null,
        context: Context
    ) {
        // tasks waiting to be re-enqueued
        if (TaskStore.tasksToReEnqueue.remove(task)) {
            // remove both tests membership and consumes it, so a task is diverted at most once for
            // each entry. A paused, canceled or failed task is sent back for re-enqueue with its
            // stored config string and any resume data, and no progress or status is posted for
            // it.
            if (status == TaskStatus.paused || status == TaskStatus.canceled || status == TaskStatus.failed) {
                ReEnqueueQueue.requests.send(
                    EnqueueRequest(
                        context,
                        task,
                        TaskStore.taskConfigStrings[task.taskId],
                        TaskStore.localResumeData[task.taskId]
                    )
                )
                // When the last waiting task has been handled, a null is sent on the request
                // channel. Both branches do this, so the set emptying under any status triggers
                // it.
                if (TaskStore.tasksToReEnqueue.isEmpty()) {
                    ReEnqueueQueue.requests.send(null)
                }
                return
            }
            if (TaskStore.tasksToReEnqueue.isEmpty()) {
                ReEnqueueQueue.requests.send(null)
            }
        }
        val taskStatus =
            if (TaskStore.canceledTaskIds.contains(task.taskId)) TaskStatus.canceled else status
        // A failure with retries left counts as a retry. It gets no final progress update, but its
        // status update is posted even if the task asked for no status updates.
        val isRetry = taskStatus == TaskStatus.failed && task.retriesRemaining > 0
        var postStatusUpdate = true
        // if task is in final state, process a final progressUpdate
        when (taskStatus) {
            TaskStatus.complete -> {
                // Each status sends its own progress value: complete 1.0, notFound -3.0, failed
                // -1.0, canceled -2.0 and paused -5.0. Each also passes -1, -1.0 and -1000 for
                // size, speed and time remaining.
                processProgressUpdate(task, 1.0, preferences, -1L, -1.0, -1000L)
            }

            TaskStatus.notFound -> {
                processProgressUpdate(task, -3.0, preferences, -1L, -1.0, -1000L)
            }

            TaskStatus.failed -> {
                if (!isRetry) {
                    processProgressUpdate(task, -1.0, preferences, -1L, -1.0, -1000L)
                }
            }

            TaskStatus.canceled -> {
                // only one cancel update per task within 3 seconds
                val now = System.currentTimeMillis()
                // Entries 3000 ms old or older are dropped first, then posting happens only if
                // this task has no entry left. A cancel at t=0 is posted, one at t=2500 is
                // suppressed, and one at t=3100 is posted again. A suppressed cancel also skips
                // the status update below.
                TaskStore.cancelUpdateSentForTaskId = TaskStore.cancelUpdateSentForTaskId.filter {
                    now - it.value < 3000L
                } as MutableMap<String, Long>
                postStatusUpdate = TaskStore.cancelUpdateSentForTaskId[task.taskId] == null
                if (postStatusUpdate) {
                    TaskStore.cancelUpdateSentForTaskId[task.taskId] = System.currentTimeMillis()
                    processProgressUpdate(task, -2.0, preferences, -1L, -1.0, -1000L)
                }
            }

            TaskStatus.paused -> {
                processProgressUpdate(task, -5.0, preferences, -1L, -1.0, -1000L)
            }

            else -> {}
        }
        val statusUpdate = if (taskStatus.isFinalState()) {
            // For final states the exception is kept only for failed, defaulting to a general one
            // if none was given, and the HTTP code is kept only for complete and notFound.
            val finalException =
                if (taskStatus == TaskStatus.failed) (taskException ?: TaskException(ExceptionType.general)) else null
            val finalResponseStatusCode =
                if (taskStatus == TaskStatus.complete || taskStatus == TaskStatus.notFound) responseStatusCode else null
            TaskStatusUpdate(
                task,
                taskStatus,
                finalException,
                responseBody,
                finalResponseStatusCode,
                responseHeaders?.filter { it.key != null && it.value != null }
                    ?.mapKeys { k ->
                        k.key.lowercase()
                    },
                mimeType,
                charSet
            )
        } else {
            // Non-final updates carry only the task and its status.
            TaskStatusUpdate(task, taskStatus, null, null, null, null, null, null)
        }
        // status update
        if (postStatusUpdate && (task.updates == UpdateType.status || task.updates == UpdateType.statusAndProgress || isRetry)) {
            val updateStatus = statusUpdate.status
            // A failed status sends the ordinal, exception type string, description, HTTP code and
            // body. Other statuses send the ordinal and fields that stay null unless the state is
            // final.
            val statusArgs: ArrayList<Any?> = if (updateStatus == TaskStatus.failed) {
                val exception = statusUpdate.exception
                arrayListOf(
                    updateStatus.ordinal,
                    exception?.type?.typeString,
                    exception?.description,
                    exception?.httpResponseCode,
                    statusUpdate.responseBody
                )
            } else {
                arrayListOf(
                    updateStatus.ordinal,
                    if (updateStatus.isFinalState()) statusUpdate.responseBody else null,
                    if (updateStatus.isFinalState()) statusUpdate.responseHeaders else null,
                    if (updateStatus == TaskStatus.complete || updateStatus == TaskStatus.notFound) statusUpdate.responseStatusCode else null,
                    if (updateStatus.isFinalState()) statusUpdate.mimeType else null,
                    if (updateStatus.isFinalState()) statusUpdate.charSet else null
                )
            }
            // If the post fails, the whole TaskStatusUpdate is saved in preferences instead.
            postOnBackgroundChannel("statusUpdate", task, statusArgs) {
                TaskStore.storeStatusUpdateLocally(task, statusUpdate, preferences)
            }
        }
        // Non-final statuses stop here, so the task stays in the task map.
        if (!taskStatus.isFinalState()) {
            return
        }
        if (taskStatus == TaskStatus.failed) {
            // cancel the work for this task
            val workManager = Z0.r_2.c(context)
            // Work is matched by the string taskId=<id>. The wait for the cancel result runs on
            // the IO dispatcher, so the caller suspends instead of blocking, and any failure only
            // logs a warning so cleanup continues.
            val cancelRunnable: i1.d_2 = i1.b_2(workManager, "taskId=${task.taskId}", 1)
            workManager.d.d(cancelRunnable)
            val operation = cancelRunnable.l
            try {
                withContext(Dispatchers.IO) {
                    operation.result.get()
                }
            } catch (e: Throwable) {
                Log.w(
                    "BackgroundDownloader",
                    "Could not kill task wih id ${task.taskId} in operation: $operation"
                )
            }
        }
        // remove the task from the stored task map
        TaskStore.prefsLock.write {
            // The read, remove and write run under the shared write lock so a concurrent store
            // into the same map is not lost; removing an id that is not there does nothing.
            val taskMap = PrefsMaps.readTaskMap(preferences)
            taskMap.remove(task.taskId)
            val editor = preferences.edit()
            editor.putString(
                "com.bbflight.background_downloader.taskMap.v2",
                Json.encodeToString(taskMap)
            )
            editor.apply()
        }
        // The removal time is recorded before the id is sent on taskRemovals.
        UpdateChannels.lastTaskRemovalTime = System.currentTimeMillis()
        UpdateChannels.taskRemovals.send(task.taskId)
        // notification
        val notificationConfig = task.notificationConfig
        // A notification is updated only when the task has a config that sets a finalNotification.
        if (notificationConfig == null || notificationConfig.finalNotification == null) {
            return
        }
        Notifications.service.update(context, statusUpdate)
    }
}
