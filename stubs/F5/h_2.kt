// Stands in for a browser library's obfuscated helper that turns headers into a Bundle.
package F5

import android.os.Bundle

object h_2 {
    @JvmStatic
    fun m(headers: Map<*, *>): Bundle {
        val bundle = Bundle()
        for ((key, value) in headers) {
            bundle.putString(key.toString(), value.toString())
        }
        return bundle
    }
}
