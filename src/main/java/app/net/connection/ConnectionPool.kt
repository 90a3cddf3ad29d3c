package app.net.connection

import tasks.TaskQueue

class ConnectionPool(
    val maxIdleConnections: Int,
    val keepAliveDurationNs: Long,
) {
    val connections = mutableListOf<Connection>()
    val cleanupQueue = TaskQueue()

    /**
     * Drops the allocations whose call is gone; a connection left with none counts as idle since
     * keep-alive ago. Returns the allocations still in use.
     */
    fun pruneAndGetAllocationCount(connection: Connection, now: Long): Int {
        val dropped = connection.allocations.removeAll { it.get() == null }
        // Only a connection emptied by this call is backdated, and one that was already empty
        // keeps its time. For example, now 5 s with keep-alive 1 s gives 4 s, which is already due
        // for eviction.
        if (dropped && connection.allocations.isEmpty()) {
            connection.idleAtNanos = now - keepAliveDurationNs
        }
        return connection.allocations.size
    }
}
