// Stands in for WorkManager's obfuscated WorkManagerImpl: the one instance, its task executor and
// the scheduled work kept by tag.
package Z0

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.concurrent.Future

class r_2 private constructor() {
    @JvmField
    val d = WorkTaskExecutor()

    @JvmField
    val workByTag = ConcurrentHashMap<String, MutableList<Future<*>>>()

    companion object {
        private val instance = r_2()

        @JvmStatic
        fun c(context: Context): r_2 {
            return instance
        }
    }
}

/** Runs WorkManager's own tasks on a background thread */
class WorkTaskExecutor {
    private val executor = Executors.newSingleThreadExecutor()

    fun d(runnable: Runnable) {
        executor.execute(runnable)
    }
}
