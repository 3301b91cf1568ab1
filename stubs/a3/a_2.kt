// Stands in for Firebase's obfuscated Component: name, interfaces, dependencies, instantiation,
// type, factory and published events.
package a3

class a_2(
    @JvmField val a: String?,
    @JvmField val b: Any?,
    @JvmField val c: Any?,
    @JvmField val d: Int,
    @JvmField val e: Int,
    @JvmField val f: s2.a_2,
    @JvmField val g: Any?
)
