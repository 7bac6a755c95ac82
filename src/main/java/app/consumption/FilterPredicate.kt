/*
 * Adapts a Kotlin predicate to java.util.function.Predicate for removeIf; each mode value applies
 * the same predicate.
 */
package app.consumption

import com.veldato.treconesdk.api.model.AppConsumption
import java.util.function.Predicate

class FilterPredicate(private val mode: Int, val predicate: (AppConsumption) -> Boolean) :
    Predicate<AppConsumption> {
    override fun test(t: AppConsumption): Boolean {
        return when (mode) {
            0 -> predicate(t)

            else -> predicate(t)
        }

    }
}
