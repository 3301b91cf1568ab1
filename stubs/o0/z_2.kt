// Stands in for a browser library's obfuscated context wrapper that starts activities.
package o0

import android.content.Context
import android.content.ContextWrapper

open class z_2(base: Context) : ContextWrapper(base)
