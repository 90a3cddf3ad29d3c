/*
 * A forward-only iterator over an IndexedSource of Int that reads each position in turn and
 * returns unboxed values from getInt, from 0 up to size.
 */
package app.iterators

internal class IndexedIntIterator(private val source: IndexedSource<Int>) : IntIterator() {
    var index = 0

    override fun hasNext(): Boolean {
        return index < source.size
    }

    override fun nextInt(): Int {
        return source.getInt(index++)
    }
}
