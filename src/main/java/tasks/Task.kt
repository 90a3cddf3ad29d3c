package tasks

/**
 * A unit of background work: runCleanup returns the nanoseconds until it should run again, or -1.
 */
abstract class Task(val name: String, val cancelable: Boolean) {
    /**
     * 0 asks to run again at once; -1 means there is nothing left to do.
     */
    abstract fun runCleanup(): Long
}
