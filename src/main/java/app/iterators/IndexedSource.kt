package app.iterators

/**
 * A source read by position, from 0 to size - 1.
 */
interface IndexedSource<out T> {
    val size: Int

    fun get(index: Int): T
}

/**
 * Reads one element as Int; index must lie in 0 to size - 1.
 */
fun IndexedSource<Int>.getInt(index: Int): Int = get(index)
