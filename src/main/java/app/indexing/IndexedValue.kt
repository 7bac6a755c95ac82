/*
 * Pairs a value with its integer position in one immutable holder.
 */
package app.indexing

data class IndexedValue<T>(val index: Int, val value: T)
