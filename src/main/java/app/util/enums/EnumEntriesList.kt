/*
 * Wraps an enum array as a read-only, serializable list that finds elements by ordinal instead of
 * scanning. contains and indexOf rely on entries[i].ordinal equalling i.
 */
package app.util.enums

import java.io.Serializable

import kotlin.collections.AbstractList

class EnumEntriesList<T : Enum<T>>(@JvmField val entries: Array<T>) : AbstractList<T>(), EnumEntries<T>, Serializable {
    override val size: Int get() = entries.size

    override fun contains(element: T): Boolean {
        // Check by identity
        val ordinal = element.ordinal
        // For example, an element with ordinal 2 is found only if entries[2] is that exact
        // constant, so a lookup takes constant time.
        return ordinal in entries.indices && entries[ordinal] === element
    }

    override fun get(index: Int): T {
        val length = entries.size
        // An out-of-range index throws with both the index and the size in the message.
        if (index < 0 || index >= length) throw IndexOutOfBoundsException("index: $index, size: $length")
        return entries[index]
    }

    override fun indexOf(element: T): Int {
        val ordinal = element.ordinal
        if (ordinal in entries.indices && entries[ordinal] === element) return ordinal
        return -1
    }

    /**
     * An enum constant appears at most once in the list, so its last index equals its first.
     */
    override fun lastIndexOf(element: T): Int {
        return indexOf(element)
    }
}
