// Stands in for a native-loader library's obfuscated logger.
package h1

import android.util.Log

class i_2(private val tag: String) {
    fun i(format: String, vararg args: Any?) {
        Log.i(tag, String.format(format, *args))
    }
}
