// Stands in for WorkManager's obfuscated cancel-by-tag runnable: cancels all work with the tag.
package i1

class b_2(private val workManager: Z0.r_2, private val tag: String, kind: Int) : d_2() {
    override fun run() {
        workManager.workByTag.remove(tag)?.forEach { it.cancel(true) }
        l.result.complete(Unit)
    }
}
