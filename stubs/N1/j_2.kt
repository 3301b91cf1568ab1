// Stands in for Firebase's obfuscated named factory wrapper: creates through the component's own factory.
package N1

class j_2(name: String, private val component: a3.a_2, kind: Int) : s2.a_2 {
    override fun c(container: s2.h_2?): Any? {
        return component.f.c(container)
    }
}
