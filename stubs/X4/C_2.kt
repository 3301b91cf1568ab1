// Stands in for kotlinx-coroutines' obfuscated Dispatchers.
package X4

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object C_2 {
    @JvmField
    val b: CoroutineDispatcher = Dispatchers.IO
}
