// Stands in for Play services' certificate data: certificates are equal when their bytes are.
package app.downloader

abstract class CertData {
    abstract val bytes: ByteArray

    override fun equals(other: Any?): Boolean {
        return other is CertData && bytes.contentEquals(other.bytes)
    }

    override fun hashCode(): Int {
        return bytes.contentHashCode()
    }
}

class ByteArrayCertData(override val bytes: ByteArray) : CertData()
