package app.net.connection

import java.lang.ref.Reference
import java.net.Socket
import okhttp3.internal.connection.RealCall

class Connection(
    val socket: Socket?,
    val handshake: Handshake?,
) {
    /** The calls carried by this connection; a cleared reference is a call that is gone. */
    val allocations = mutableListOf<Reference<RealCall>>()
    /**
     * Long.MAX_VALUE until the pool backdates it when the last allocation is dropped.
     */
    var idleAtNanos = Long.MAX_VALUE
    var noNewExchanges = false
}
