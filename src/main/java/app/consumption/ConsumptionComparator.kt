/*
 * Wraps a two-argument comparison lambda as a Comparator whose compare calls it with both values.
 */
package app.consumption

class ConsumptionComparator<T>(private val function: (T, T) -> Int) :
    Comparator<T> {
    override fun compare(a: T, b: T): Int = function(a, b)
}
