/*
 * Walks every session in the store and keeps, for each pack name in the requested list, the
 * session with the highest id, so the result maps pack name to session. Requested names with no
 * matching session are absent from the returned HashMap.
 */
package oblanex;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

// Maps each requested pack name to its session with the highest session id.
public final class LatestPackCollector implements StoreTask {

    public final SessionStore store;
    public final List packNames;

    public LatestPackCollector(SessionStore store, List packNames) {
        this.store = store;
        this.packNames = packNames;
    }

    @Override
    public final Object get() {
        SessionStore store = this.store;
        // Dereferences the store so that a null store fails here with a NullPointerException
        // before any map is built.
        store.getClass();

        HashMap results = new HashMap();
        for (PackSession session : (Collection<PackSession>) store.sessions.values()) {
            String name = session.packState.packName;
            if (packNames.contains(name)) {


                PackSession candidate = (PackSession) results.get(name);

                // A missing entry counts as -1, so a session is recorded only if its id is at
                // least 0; ids 3 then 7 leave 7, and 7 then 3 also keep 7.
                int candValue = candidate == null ? -1 : candidate.sessionId;

                if (candValue < session.sessionId) {

                    results.put(name, session);
                }
            }
        }
        return results;
    }
}
