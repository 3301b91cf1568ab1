/*
 * Failure details of a task; -1 and an empty description mean none given.
 */
package tasks

import kotlinx.serialization.Serializable

enum class ExceptionType(val typeString: String) {
    general("TaskException")
}

@Serializable
data class TaskException(
    val type: ExceptionType,
    val httpResponseCode: Int = -1,
    val description: String = ""
)
