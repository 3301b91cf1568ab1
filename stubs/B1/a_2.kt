// Stands in for a browser library's obfuscated launch options.
package B1

class a_2(@JvmField val k: A0.b_2)
