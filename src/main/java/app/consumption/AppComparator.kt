/*
 * Wraps a two-argument comparison lambda as a Comparator whose compare forwards both values to it.
 */
package app.consumption

class AppComparator<T>(private val function: (T, T) -> Int) : Comparator<T> {
    override fun compare(a: T, b: T): Int = function(a, b)
}
