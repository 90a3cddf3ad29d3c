package app.iterators

import org.junit.Assert.assertEquals
import org.junit.Test

class IteratorsTest {
    /**
     * Reads items live, so growing the list changes size.
     */
    private class ListSource(val items: MutableList<Int>) : IndexedSource<Int> {
        override val size get() = items.size
        override fun get(index: Int) = items[index]
    }

    @Test
    fun iteratorsWalkTheSourceAndFollowItsSize() {
        val source = ListSource(mutableListOf(3, 1, 2))
        assertEquals(listOf(3, 1, 2), IndexedIterator(source).asSequence().toList())
        val ints = IndexedIntIterator(source)
        val seen = mutableListOf<Int>()
        while (ints.hasNext()) {
            seen += ints.nextInt()
            // Adding 9 after two reads shows the iterator rereads size on each hasNext.
            if (seen.size == 2) source.items += 9
        }
        assertEquals(listOf(3, 1, 2, 9), seen)
    }
}
