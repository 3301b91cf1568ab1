// Stands in for Play Billing's obfuscated BillingResult: a response code and debug message.
package o4

class b_2(private val responseCode: Int, private val debugMessage: String) {
    override fun toString(): String {
        return "Response Code: $responseCode, Debug Message: $debugMessage"
    }
}
