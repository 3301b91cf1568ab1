// Stands in for an obfuscated library callback taking a result code and value.
package y0

import java.io.Serializable

interface c_2 {
    fun b(code: Int, value: Serializable?)

    fun g()
}
