// Stands in for WorkManager's obfuscated CancelWorkRunnable: a runnable with the operation to wait on.
package i1

import java.util.concurrent.CompletableFuture

abstract class d_2 : Runnable {
    @JvmField
    val l = Operation()
}

/** The outcome of a work operation; result is done once the operation has run */
class Operation {
    val result = CompletableFuture<Unit>()
}
