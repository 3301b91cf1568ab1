// Stands in for a browser library's obfuscated browser options: whether to open in the browser, and headers.
package A0

class b_2(@JvmField val l: Boolean?, @JvmField val o: Map<String, String>?)
