/*
 * Task states and update subscriptions; posted updates carry status ordinals, so constant order
 * matters.
 */
package tasks

enum class TaskStatus {
    enqueued,
    running,
    paused,
    complete,
    notFound,
    failed,
    canceled;

    fun isFinalState(): Boolean {
        return this == complete || this == notFound || this == failed || this == canceled
    }
}

enum class UpdateType {
    none,
    status,
    progress,
    statusAndProgress
}
