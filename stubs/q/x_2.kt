// Stands in for AppCompat's obfuscated menu presenter callback.
package q

interface x_2 {
    fun a(menu: l_2?, allMenusAreClosing: Boolean)

    fun e(menu: l_2?): Boolean
}
