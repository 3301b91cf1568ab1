// Stands in for AppCompat's obfuscated menu builder.
package q

class l_2
