package app.ad.utils

import java.util.LinkedHashSet

// Base class holding an insertion-ordered set of unique items
abstract class TrackedSetHolder {
    // Insertion-ordered set of unique items
    val items: LinkedHashSet<Any> = LinkedHashSet()
}
