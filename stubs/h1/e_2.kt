// Stands in for a native-loader library's obfuscated result: an open APK and its library entry.
package h1

import java.util.zip.ZipEntry
import java.util.zip.ZipFile

class e_2(kind: Int, unused: Boolean) {
    @JvmField var m: ZipFile? = null
    @JvmField var n: ZipEntry? = null
}
