/*
 * Drives the downloader's status, progress and resume-data processing against a registered
 * messenger whose Dart side records each background call and answers through a replaceable
 * callback. Each test feeds updates through BackgroundDownloaderUtils and checks what reached
 * Dart, what was kept in the test preferences or TaskStore, what was queued for removal or
 * re-enqueueing, and which notifications appeared. Setup registers again before every test and
 * drains the static queues, since they outlive a test instance.
 */
package app.downloader

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import app.PluginRegistrant
import channels.MethodCall
import channels.Result
import dart.DartMessenger
import java.util.concurrent.FutureTask
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import storage.PrefsMaps
import tasks.DownloadTask
import tasks.EnqueueRequest
import tasks.NotificationConfig
import tasks.ReEnqueueQueue
import tasks.ResumeData
import tasks.TaskException
import tasks.TaskNotification
import tasks.TaskStatus
import tasks.TaskStatus.canceled
import tasks.TaskStatus.complete
import tasks.TaskStatus.failed
import tasks.TaskStatus.notFound
import tasks.TaskStatus.paused
import tasks.TaskStatus.running
import tasks.TaskStore
import tasks.UpdateChannels
import tasks.UpdateType

@RunWith(RobolectricTestRunner::class)
class StatusUpdateTest {
    private lateinit var context: Context
    private lateinit var prefs: SharedPreferences
    /**
     * Every call Dart received on the background channel, in arrival order.
     */
    private val posts = ArrayList<MethodCall>()
    /**
     * Dart's reply to each post; success by default, replaced by an error where a test needs
     * posting to fail.
     */
    private var dartAnswer: (Result) -> Unit = { it.success(null) }

    @Before
    fun register() {
        // A real activity, because registerWith needs one and the same object then serves as the
        // Context.
        context = Robolectric.buildActivity(Activity::class.java).setup().get()
        prefs = context.getSharedPreferences("downloader", 0)
        val messenger = DartMessenger()
        // Registration assigns UpdateChannels.backgroundChannel, which posting reads; a test that
        // clears it affects only itself because this runs again before the next test.
        PluginRegistrant.registerWith(messenger, context as Activity)
        messenger.setDartHandler(PluginRegistrant.DOWNLOADER_CHANNEL) { call, result ->
            posts.add(call)
            dartAnswer(result)
        }
        // The queues outlive a test: start each one empty.
        while (UpdateChannels.taskRemovals.tryReceive().isSuccess || ReEnqueueQueue.requests.tryReceive().isSuccess) {
        }
    }

    /**
     * Fixes the response headers, status 200, mime type and charset, so each test varies only
     * task, status, exception and body; runBlocking waits until the post and Dart's answer are
     * done.
     */
    private fun update(
        task: DownloadTask, status: TaskStatus, exception: TaskException? = null, body: String? = null
    ) = runBlocking {
        BackgroundDownloaderUtils().processStatusUpdate(
            task, status, prefs, exception, body, mapOf("Content-Type" to "text/plain"), 200, "text/plain", "utf-8",
            context
        )
    }

    /** The argument lists posted for [method], after the task's JSON */
    private fun posted(method: String) = posts.filter { it.method == method }.map { (it.arguments as List<*>)[1] }

    /**
     * Reads one preference map as id to JSON string; a missing key reads as an empty map.
     */
    private fun storedMap(key: String) = Json.decodeFromString<Map<String, String>>(prefs.getString(key, "{}")!!)

    @Test
    fun finalStatusIsPostedAndTaskRemoved() {
        val task = DownloadTask("done")
        val taskMap = mutableMapOf("done" to task, "other" to DownloadTask("other"))
        // Seeds two tasks so removal can be seen taking out only the finished one.
        prefs.edit().putString(PrefsMaps.taskMapKey, Json.encodeToString(taskMap)).commit()

        update(task, running)
        // A running status posts the ordinal with five nulls: body, headers, code, mime type and
        // charset are left out before a final state, even though the helper passes them.
        assertEquals(listOf(listOf(running.ordinal, null, null, null, null, null)), posted("statusUpdate"))
        // A status that is not final leaves the stored task map untouched.
        assertEquals(2, PrefsMaps.readTaskMap(prefs).size)

        update(task, complete, body = "body")
        // A final status carries the response, and the header key arrives lowercased,
        // "Content-Type" becoming "content-type".
        assertEquals(
            listOf(complete.ordinal, "body", mapOf("content-type" to "text/plain"), 200, "text/plain", "utf-8"),
            posted("statusUpdate")[1]
        )
        // The first element of each post is the task's JSON, which decodes back to an equal task.
        assertEquals(task, Json.decodeFromString(DownloadTask.serializer(), (posts[1].arguments as List<*>)[0] as String))
        assertEquals(setOf("other"), PrefsMaps.readTaskMap(prefs).keys)
        // The removed id is also sent on taskRemovals, and lastTaskRemovalTime has moved off its
        // initial 0.
        assertEquals("done", UpdateChannels.taskRemovals.tryReceive().getOrNull())
        assertTrue(UpdateChannels.lastTaskRemovalTime > 0)
    }

    @Test
    fun failedStatusCarriesExceptionAndCancelsWork() {
        val work = FutureTask<Unit> {}
        // Pending work is registered under the tag built from the task id, so the failed update is
        // expected to cancel it.
        Z0.r_2.c(context).workByTag["taskId=failing"] = mutableListOf(work)

        update(DownloadTask("failing"), failed, TaskException(tasks.ExceptionType.general, 404, "missing"), "err")
        // A failure posts the ordinal, the exception's typeString, description, response code and
        // the body, without headers, mime type or charset.
        assertEquals(listOf(listOf(failed.ordinal, "TaskException", "missing", 404, "err")), posted("statusUpdate"))
        assertTrue(work.isCancelled)

        // A retry reaches even a progress-only subscriber, with the default exception and no final progress.
        posts.clear()
        update(DownloadTask("retrying", UpdateType.progress, retriesRemaining = 1), failed)
        // No exception was given, so the defaults "" and -1 appear, and the body is null.
        assertEquals(listOf(listOf(failed.ordinal, "TaskException", "", -1, null)), posted("statusUpdate"))
        assertEquals(0, posted("progressUpdate").size)
    }

    @Test
    fun cancelIsPostedOnceAndCanceledIdsWin() {
        // With the id already in canceledTaskIds, the running update posts nothing and the
        // canceled status posts once.
        TaskStore.canceledTaskIds.add("stopped")
        update(DownloadTask("stopped"), running)
        update(DownloadTask("stopped"), canceled)
        assertEquals(listOf(canceled.ordinal), posted("statusUpdate").map { (it as List<*>)[0] })
    }

    @Test
    fun progressGoesOnlyToSubscribersWithFinalValues() {
        // The default subscription is status, so this progress update reaches no one.
        runBlocking { BackgroundDownloaderUtils.processProgressUpdate(DownloadTask("quiet"), 0.5, prefs, 10L, 1.0, 5L) }
        assertEquals(0, posts.size)

        // Progress-only tasks get no status posts, but each of these states sends a progress value
        // instead.
        for (status in listOf(complete, notFound, failed, canceled, paused)) {
            update(DownloadTask("progress-$status", UpdateType.progress), status)
        }
        // Expected progress per status in loop order: complete 1.0, notFound -3.0, failed -1.0,
        // canceled -2.0, paused -5.0.
        assertEquals(
            listOf(1.0, -3.0, -1.0, -2.0, -5.0),
            posted("progressUpdate").map { (it as List<*>)[0] }
        )
        assertEquals(listOf(-1L, -1.0, -1000L), (posted("progressUpdate")[0] as List<*>).drop(1))
        assertEquals(0, posted("statusUpdate").size)
    }

    @Test
    fun resumeDataIsKeptAndPosted() {
        val resumeData = ResumeData(DownloadTask("resumable"), "partial", 100L, "tag")
        runBlocking { BackgroundDownloaderUtils.processResumeData(resumeData, prefs) }
        // Resume data is kept in memory by taskId and posted as data, start byte and eTag after
        // the task JSON.
        assertEquals(resumeData, TaskStore.localResumeData["resumable"])
        assertEquals(listOf(listOf("partial", 100L, "tag")), posted("resumeData"))
    }

    @Test
    fun updatesDartDoesNotTakeAreStoredLocally() {
        // An entry under another id that must survive later writes to the same map.
        BackgroundDownloaderUtils.storeInPrefsMap(PrefsMaps.statusUpdateMapKey, "earlier", "{}", prefs)
        // From here every post gets an error reply, so each update takes its local-store path.
        dartAnswer = { it.error("busy", null, null) }
        val task = DownloadTask("offline", UpdateType.statusAndProgress)
        update(task, running)
        runBlocking { BackgroundDownloaderUtils.processProgressUpdate(task, 0.25, prefs, 40L, 1.0, 5L) }
        // With no channel, posting fails without calling Dart at all, the other way into the local
        // store.
        UpdateChannels.backgroundChannel = null
        runBlocking { BackgroundDownloaderUtils.processResumeData(ResumeData(task, "partial", 7L, null), prefs) }

        assertEquals(setOf("earlier", "offline"), storedMap(PrefsMaps.statusUpdateMapKey).keys)
        // The stored JSON is checked by substring, since it encodes the whole update.
        assertTrue(storedMap(PrefsMaps.statusUpdateMapKey)["offline"]!!.contains("\"status\":\"running\""))
        assertTrue(storedMap(PrefsMaps.progressUpdateMapKey)["offline"]!!.contains("\"progress\":0.25"))
        assertTrue(storedMap(PrefsMaps.resumeDataMapKey)["offline"]!!.contains("\"requiredStartByte\":7"))
    }

    @Test
    fun waitingTaskIsReEnqueuedInsteadOfReported() {
        val task = DownloadTask("again")
        val resumeData = ResumeData(task, "partial", 5L, null)
        // The task is queued for re-enqueue, with its config and resume data in TaskStore, so a
        // paused update is expected to become an EnqueueRequest instead of a post.
        TaskStore.tasksToReEnqueue.add(task)
        TaskStore.taskConfigStrings["again"] = "config"
        TaskStore.localResumeData["again"] = resumeData

        update(task, paused)
        // The first queued item is the request, built from taskConfigStrings and localResumeData.
        val request = ReEnqueueQueue.requests.tryReceive().getOrNull() as EnqueueRequest
        assertEquals("config", request.config)
        assertEquals(resumeData, request.resumeData)
        // A second item follows, and the channel admits nulls; after it getOrNull yields null.
        assertTrue(ReEnqueueQueue.requests.tryReceive().isSuccess)
        assertNull(ReEnqueueQueue.requests.tryReceive().getOrNull())
        // Nothing is posted to Dart for the re-enqueued task.
        assertEquals(0, posts.size)
    }

    @Test
    fun finalNotificationIsPostedWhenConfigured() {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Without a notification config, completion posts no notification.
        update(DownloadTask("plain"), complete)
        assertEquals(0, shadowOf(manager).allNotifications.size)

        val notification = NotificationConfig(TaskNotification("Done", "file.txt"))
        update(DownloadTask("noted", notificationConfig = notification), complete)
        // single() also requires exactly one posted notification; its title is read back from the
        // extras.
        val posted = shadowOf(manager).allNotifications.single()
        assertEquals("Done", posted.extras.getString("android.title"))
        // The body text is only checked to be present.
        assertNotNull(posted.extras.getCharSequence("android.text"))
    }
}
