/*
 * Matches usage entries whose duration is exactly zero; other object types fail the cast.
 */
package app.filter;

import java.util.function.Predicate;

import usage.AppUsageEntry;

public final class NoDurationPredicate implements Predicate {
    @Override
    public final boolean test(Object obj) {
        return ((AppUsageEntry) obj).duration == 0;
    }
}
