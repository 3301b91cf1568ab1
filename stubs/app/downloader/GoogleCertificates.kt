// Stands in for Play services' trusted certificates: placeholder certificates, not Google's.
package app.downloader

object GoogleCertificates {
    @JvmField
    val trustedCerts: Array<CertData> = arrayOf(
        ByteArrayCertData("placeholder release certificate".toByteArray()),
        ByteArrayCertData("placeholder debug certificate".toByteArray())
    )
}
