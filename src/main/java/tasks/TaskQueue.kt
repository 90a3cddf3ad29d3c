package tasks

class TaskQueue {
    val scheduled = mutableListOf<Task>()

    /**
     * Drops every scheduled task that may be cancelled.
     */
    fun cancelAll() {
        // Non-cancelable tasks stay scheduled, and the order of the rest is kept.
        scheduled.removeAll { it.cancelable }
    }
}
