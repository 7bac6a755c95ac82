package stats;

/**
 * Counters of one monitoring session.
 */
public final class SessionStats {
    public int trimMemoryCount;
}
