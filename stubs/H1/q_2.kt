// Stands in for an obfuscated library executor wrapper: runs each command on the executor it wraps.
package H1

import java.util.concurrent.Executor

class q_2(private val executor: Executor, kind: Int) : Executor {
    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
