@file:JvmName("ac")

package androidx.core.g

import android.view.View
import android.view.ViewGroup

/**
 * Gives direct access to a child at a given index without using an iterator.
 *
 * @throws IndexOutOfBoundsException if the child index is invalid
 */
fun ViewGroup.a(index: Int): View = getChildAt(index)
        ?: throw IndexOutOfBoundsException("Index: $index, Size: $childCount")

/**
 * Gives explicit access to a ViewGroup's children iterator.
 * [MutableIterator.remove] removes the child that was returned last.
 */
fun ViewGroup.a(): MutableIterator<View> = object : MutableIterator<View> {
    // Index of the next child to return; remove() relies on it being one past the last returned
    // child.
    private var b: Int = 0

    override fun next(): View = a()
    override fun hasNext() = b < childCount
    fun a(): View = getChildAt(b++) ?: throw IndexOutOfBoundsException()
    // Steps back to the child returned last, so iteration continues at the child that shifted into
    // its slot.
    override fun remove() = removeViewAt(--b)
}

/**
 * Convenience method for sequential processing of a ViewGroup's children.
 *
 * ```kotlin
 * myViewGroup.b().forEach { view ->
 *      // do whatever
 * }
 * ```
 */
inline fun ViewGroup.b(): Sequence<View> = object : Sequence<View> {
    // Each call starts a fresh iterator at index 0, so the sequence can be walked more than once.
    override fun iterator() = a()
}
