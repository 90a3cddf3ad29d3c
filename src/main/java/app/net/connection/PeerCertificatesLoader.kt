/*
 * Zero-argument function returning the connection's peer certificates as X509Certificate; it fails
 * if there is no handshake.
 */
package app.net.connection

import java.security.cert.X509Certificate
import kotlin.jvm.internal.Lambda

class PeerCertificatesLoader(
    val connection: Connection,
): Lambda<List<X509Certificate>>(0), () -> List<X509Certificate> {
    override fun invoke(): List<X509Certificate> {
        return connection.handshake!!.peerCertificates().map { it as X509Certificate }
    }
}
