package app.net.connection

import java.security.cert.Certificate

class Handshake(private val peerCertificates: List<Certificate>) {
    /**
     * Returns the list given at construction, in the same order.
     */
    fun peerCertificates(): List<Certificate> = peerCertificates
}
