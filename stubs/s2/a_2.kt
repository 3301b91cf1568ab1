// Stands in for Firebase's obfuscated component factory: creates a component from its container.
package s2

interface a_2 {
    fun c(container: h_2?): Any?
}
