// Stands in for Firebase's obfuscated component container.
package s2

class h_2
