/*
 * Wraps an IOException, fixing firstCause while lastCause stays replaceable.
 */
package app.net.connection

import java.io.IOException

class ConnectionException(
    lastException: IOException,
): RuntimeException(lastException) {
    val firstCause: IOException = lastException
    var lastCause = lastException
}
