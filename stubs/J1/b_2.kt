// Stands in for an obfuscated library provider interface: supplies an object on request.
package J1

interface b_2 {
    fun get(): Any
}
