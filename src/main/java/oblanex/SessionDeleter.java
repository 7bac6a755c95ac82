/*
 * The two-argument constructor builds a cleanup task and the three-argument one builds a task that
 * only changes status. Cleanup throws SessionStateException unless the pack status is 4, 5 or 6,
 * removes the working directory if it exists, and also removes the pack directory for statuses 5
 * and 6.
 */
package oblanex;

// Session task: mode 0 deletes the files of a session in a terminal state, mode 1 sets its status to 5.
public final class SessionDeleter implements StoreTask {

    public final SessionStore store;
    public final int sessionId;
    public final int mode;

    // Delete Session sessionId
    public SessionDeleter(SessionStore store, int sessionId) {
        this.store = store;
        this.sessionId = sessionId;
        this.mode = 0;
    }

    /**
     * The third argument is ignored; passing it only selects this overload and mode 1.
     */
    public SessionDeleter(SessionStore store, int sessionId, int nada){
        this.store = store;
        this.sessionId = sessionId;
        this.mode = 1;
    }

    @Override
    public final Object get() {
        if (mode != 0) {
            // No state check here: the stored status is overwritten whatever it was.
            PackSession session = store.getSession(sessionId);
            session.packState.status = 5;
            return null;
        }
        PackSession session = store.getSession(sessionId);
        PackState pack = session.packState;

        if (!((pack.status == 5 || pack.status == 6 || pack.status == 4))) {

            throw new SessionStateException(String.format("Could not safely delete session %d because it is not in a terminal state.", sessionId), sessionId);

        }
        PackStorage pathProvider = store.storage;
        String packName = pack.packName;
        int appVersionCode = session.appVersionCode;
        long packVersion = pack.packVersion;
        // Both directories are derived from pack name, the session's app version code and the pack
        // version.
        if (pathProvider.getWorkingDir(packName, appVersionCode, packVersion).exists()) {

            PackStorage.deleteRecursively(pathProvider.getWorkingDir(packName, appVersionCode, packVersion));

        }
        int packStatus = pack.status;
        // Status 4 keeps the pack directory, so only the working directory is removed for it.
        if ((packStatus == 5 || packStatus == 6) && pathProvider.getPackDir(packName, appVersionCode, packVersion).exists()) {

            PackStorage.deleteRecursively(pathProvider.getPackDir(packName, appVersionCode, packVersion));

        }
        return null;
    }
}
