/*
 * Accepts an AppUsageEntry only when its duration equals zero; any other argument throws
 * ClassCastException.
 */
package app.filter;

import java.util.function.Predicate;

import usage.AppUsageEntry;

public final class ZeroDurationPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return ((AppUsageEntry) obj).duration == 0;
    }
}
