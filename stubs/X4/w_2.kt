// Stands in for kotlinx-coroutines' obfuscated builders: runs a block in another context.
package X4

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext

object w_2 {
    suspend fun <T> u(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T {
        return withContext(context, block)
    }
}
