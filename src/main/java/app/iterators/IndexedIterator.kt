/*
 * A forward-only iterator over any IndexedSource that returns get(index) for each position from 0
 * up to size, once per position.
 */
package app.iterators

internal class IndexedIterator<out T>(private val source: IndexedSource<T>) : Iterator<T> {
    var index = 0

    override fun hasNext(): Boolean {
        return index < source.size
    }

    override fun next(): T {
        return source.get(index++)
    }
}
