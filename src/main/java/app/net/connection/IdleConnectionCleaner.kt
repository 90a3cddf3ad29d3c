/*
 * Periodic cleanup task for a connection pool. Under each connection's lock it counts in-use and
 * idle connections and tracks the connection that has been idle longest. If that connection
 * exceeds the keep-alive duration, or there are too many idle connections, it evicts that
 * connection. The return value is the nanosecond delay before the next run: 0 to run again at
 * once, the remaining keep-alive time, or -1 when the pool holds no connections.
 */
package app.net.connection

import tasks.Task
import okhttp3.internal.closeQuietly

class IdleConnectionCleaner(
    val pool: ConnectionPool,
    name: String,
): Task(name, true) {
    override fun runCleanup(): Long {
        val now = System.nanoTime()
        var inUseConnectionCount = 0
        var idleConnectionCount = 0

        // Starting at Long.MIN_VALUE lets the first idle connection become the candidate.
        var longestIdleDurationNs = Long.MIN_VALUE
        var longestIdleConnection: Connection? = null

        for (connection in pool.connections) {
            synchronized(connection) {
                if (pool.pruneAndGetAllocationCount(connection, now) > 0) {
                    inUseConnectionCount++
                } else {
                    idleConnectionCount++
                    val idleDurationNs = now - connection.idleAtNanos
                    if (idleDurationNs > longestIdleDurationNs) {
                        longestIdleDurationNs = idleDurationNs
                        longestIdleConnection = connection
                    }
                }
            }
        }
        // Evict the longest idle connection once the keep-alive or idle-count limit is exceeded
        return when {
            longestIdleDurationNs >= pool.keepAliveDurationNs || idleConnectionCount > pool.maxIdleConnections -> {
                val connection = longestIdleConnection!!
                synchronized(connection) {
                    if (connection.allocations.isNotEmpty()) return@runCleanup 0
                    // If the idle timestamp changed since the scan, the connection was reused in
                    // between, so this round evicts nothing.
                    if (connection.idleAtNanos + longestIdleDurationNs != now) return@runCleanup 0
                    connection.noNewExchanges = true
                    pool.connections.remove(connection)
                }
                connection.socket!!.closeQuietly()
                if (pool.connections.isEmpty()) {
                    pool.cleanupQueue.cancelAll()
                }
                0
            }
            // Example: keep-alive 300 s and longest idle 120 s give a wait of 180 s before that
            // connection would expire.
            idleConnectionCount > 0 -> pool.keepAliveDurationNs - longestIdleDurationNs
            inUseConnectionCount > 0 -> pool.keepAliveDurationNs
            else -> -1
        }
    }
}
