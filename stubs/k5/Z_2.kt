// Stands in for kotlinx-serialization's obfuscated String serializer.
package k5

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer

object Z_2 {
    @JvmField
    val a: KSerializer<String> = String.serializer()
}
